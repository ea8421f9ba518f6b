/*
 * Holds a single QR code string, null until setQrCode is called.
 */
package com.torravex.model;

public final class QrCodeEntity
{
    private String qrCode;

    public final String getQrCode()
    {
        return qrCode;
    }

    public final void setQrCode(final String qrCode)
    {
        this.qrCode = qrCode;
    }
}
