/*
 * Holds one atomic bank-service interface together with the business name, sub-business name and
 * description it is filed under, and is assembled through the nested builder. Unset fields stay
 * null.
 */
package kd.ebg.aqap.common.framework.frame;

import kd.ebg.egf.common.framework.bank.api.IBankServiceDesc;

/**
 * One atomic interface with the business and sub-business it serves.
 */
public class AtomicBizMeta {

    private Class<? extends IBankServiceDesc> bizInterface;
    private String bizName;
    private String subBizName;
    private String bizDesc;

    public static Builder builder() {
        return new Builder();
    }

    public Class<? extends IBankServiceDesc> getBizInterface() {
        return bizInterface;
    }

    public String getBizName() {
        return bizName;
    }

    public String getSubBizName() {
        return subBizName;
    }

    public String getBizDesc() {
        return bizDesc;
    }

    @Override
    public String toString() {
        // The interface is printed by its class name. The null check lets a meta built without an
        // interface still print, showing null.
        return "AtomicBizMeta{bizInterface=" + (bizInterface == null ? null : bizInterface.getName())
                + ", bizName=" + bizName + ", subBizName=" + subBizName + ", bizDesc=" + bizDesc + '}';
    }

    public static class Builder {

        /**
         * The builder creates one instance up front, and every setter writes straight into it. So
         * build returns that same object without copying: a setter called after build changes the
         * meta already handed out, and a second build returns the same instance.
         */
        private final AtomicBizMeta meta = new AtomicBizMeta();

        public Builder bizInterface(Class<? extends IBankServiceDesc> bizInterface) {
            meta.bizInterface = bizInterface;
            return this;
        }

        public Builder bizName(String bizName) {
            meta.bizName = bizName;
            return this;
        }

        public Builder subBizName(String subBizName) {
            meta.subBizName = subBizName;
            return this;
        }

        public Builder bizDesc(String bizDesc) {
            meta.bizDesc = bizDesc;
            return this;
        }

        public AtomicBizMeta build() {
            return meta;
        }
    }
}
