package com.torravex.model;

/**
 * One step of the shop audit: status (0 submitted, 5 visit arranged, 20 opened, -3 rejected),
 * the time it happened in milliseconds, and the salesperson when one is assigned.
 */
public class AuditStatusEntity {

    /**
     * The salesperson handling the audit.
     */
    public static class AuditorEntity {

        private String name;
        private String mobile;

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getMobile() {
            return mobile;
        }

        public void setMobile(String mobile) {
            this.mobile = mobile;
        }
    }

    private int status;
    private long optime;
    private AuditorEntity auditor;

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public long getOptime() {
        return optime;
    }

    public void setOptime(long optime) {
        this.optime = optime;
    }

    public AuditorEntity getAuditor() {
        return auditor;
    }

    public void setAuditor(AuditorEntity auditor) {
        this.auditor = auditor;
    }
}
