package com.torravex.model;

/**
 * A named route between two addresses, held both as ids and as AddressEntity objects.
 */
public final class PathEntity {
    private int id;
    private String name;
    private int senderAddressId;
    private int receiverAddressId;
    /**
     * The ids and these objects have separate setters and are not kept in step. Replacing
     * senderAddress leaves senderAddressId unchanged, and either object may stay null while its id
     * is set.
     */
    private AddressEntity senderAddress;
    private AddressEntity receiverAddress;

    /**
     * @return the id
     */
    public final int getId() {
        return id;
    }

    /**
     * @param id the id to set
     */
    public final void setId(int id) {
        this.id = id;
    }

    /**
     * @return the name
     */
    public final String getName() {
        return name;
    }

    /**
     * @param name the name to set
     */
    public final void setName(String name) {
        this.name = name;
    }

    /**
     * @return the senderAddressId
     */
    public final int getSenderAddressId() {
        return senderAddressId;
    }

    /**
     * @param senderAddressId the senderAddressId to set
     */
    public final void setSenderAddressId(int senderAddressId) {
        this.senderAddressId = senderAddressId;
    }

    /**
     * @return the receiverAddressId
     */
    public final int getReceiverAddressId() {
        return receiverAddressId;
    }

    /**
     * @param receiverAddressId the receiverAddressId to set
     */
    public final void setReceiverAddressId(int receiverAddressId) {
        this.receiverAddressId = receiverAddressId;
    }

    /**
     * @return the senderAddress
     */
    public final AddressEntity getSenderAddress() {
        return senderAddress;
    }

    /**
     * @param senderAddress the senderAddress to set
     */
    public final void setSenderAddress(AddressEntity senderAddress) {
        this.senderAddress = senderAddress;
    }

    /**
     * @return the receiverAddress
     */
    public final AddressEntity getReceiverAddress() {
        return receiverAddress;
    }

    /**
     * @param receiverAddress the receiverAddress to set
     */
    public final void setReceiverAddress(AddressEntity receiverAddress) {
        this.receiverAddress = receiverAddress;
    }
}
