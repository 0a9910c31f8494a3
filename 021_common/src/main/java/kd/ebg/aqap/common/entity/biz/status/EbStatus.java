/*
 * Defines the gateway-side document status values, each carrying the string name stored in
 * PayDetail.ebStatus. Three overloads of convertBankState2EBG collapse the finer PaymentState,
 * CurAndFixedState and FinancingState values into these statuses.
 */
package kd.ebg.aqap.common.entity.biz.status;

public enum EbStatus {
    EB_PROCESSING("EB_PROCESSING"),
    BANK_PROCESSING("BANK_PROCESSING"),
    BANK_SUCCESS("BANK_SUCCESS"),
    BANK_FAIL("BANK_FAIL"),
    BANK_UNKNOWN("BANK_UNKNOWN"),
    EB_ROLL_BACK("EB_ROLL_BACK"),
    /**
     * The name string differs from the constant name: INVALIDATED.getName() returns
     * "EB_INVALIDATED" while name() returns "INVALIDATED". Stored text must therefore be matched
     * against getName, not passed to valueOf.
     */
    INVALIDATED("EB_INVALIDATED"),
    ;

    EbStatus(String name) {
        this.setName(name);
    }

    private void setName(String name) {
        this.name = name;
    }

    private String name;


    public String getName() {
        return name;
    }

    /**
     * Any PaymentState not listed here, including null, falls through to EB_PROCESSING. ROLL_BACK
     * maps to EB_ROLL_BACK only in this overload.
     */
    public static EbStatus convertBankState2EBG(PaymentState bankState) {
        if (bankState == PaymentState.INITIAL) {
            return EbStatus.EB_PROCESSING;
        } else if (bankState == PaymentState.SUBMITTING) {
            return EbStatus.EB_PROCESSING;
        } else if (bankState == PaymentState.SUBMITED) {
            return EbStatus.BANK_PROCESSING;
        } else if (bankState == PaymentState.FAIL) {
            return EbStatus.BANK_FAIL;
        } else if (bankState == PaymentState.UNKNOWN) {
            return EbStatus.BANK_UNKNOWN;
        } else if (bankState == PaymentState.SUCCESS) {
            return EbStatus.BANK_SUCCESS;
        } else if (bankState == PaymentState.DETAIL_BIZ_NO_INVALIDATED) {
            return EbStatus.INVALIDATED;
        } else if (bankState == PaymentState.ROLL_BACK) {
            return EbStatus.EB_ROLL_BACK;
        }

        return EbStatus.EB_PROCESSING;
    }

    /**
     * SEND_FAIL_TO_RESEND, PACKAGED, ERROR, the NTS_ cancel states and null are not listed, so
     * they reach the final EB_PROCESSING; for example PACKAGED (id 7) becomes EB_PROCESSING.
     */
    public static EbStatus convertBankState2EBG(CurAndFixedState bankState) {
        if (bankState == CurAndFixedState.INITIAL) {
            return EbStatus.EB_PROCESSING;
        } else if (bankState == CurAndFixedState.SUBMITTING) {
            return EbStatus.EB_PROCESSING;
        } else if (bankState == CurAndFixedState.SUBMITED) {
            return EbStatus.BANK_PROCESSING;
        } else if (bankState == CurAndFixedState.FAIL) {
            return EbStatus.BANK_FAIL;
        } else if (bankState == CurAndFixedState.UNKNOWN) {
            return EbStatus.BANK_UNKNOWN;
        } else if (bankState == CurAndFixedState.SUCCESS) {
            return EbStatus.BANK_SUCCESS;
        } else if (bankState == CurAndFixedState.DETAIL_BIZ_NO_INVALIDATED) {
            return EbStatus.INVALIDATED;
        }

        return EbStatus.EB_PROCESSING;
    }


    /**
     * This is the same mapping for FinancingState. SEND_FAIL_TO_RESEND, PACKAGED, ERROR and null
     * reach the final EB_PROCESSING.
     */
    public static EbStatus convertBankState2EBG(FinancingState bankState) {
        if (bankState == FinancingState.INITIAL) {
            return EbStatus.EB_PROCESSING;
        } else if (bankState == FinancingState.SUBMITTING) {
            return EbStatus.EB_PROCESSING;
        } else if (bankState == FinancingState.SUBMITED) {
            return EbStatus.BANK_PROCESSING;
        } else if (bankState == FinancingState.FAIL) {
            return EbStatus.BANK_FAIL;
        } else if (bankState == FinancingState.UNKNOWN) {
            return EbStatus.BANK_UNKNOWN;
        } else if (bankState == FinancingState.SUCCESS) {
            return EbStatus.BANK_SUCCESS;
        } else if (bankState == FinancingState.DETAIL_BIZ_NO_INVALIDATED) {
            return EbStatus.INVALIDATED;
        }

        return EbStatus.EB_PROCESSING;
    }

}
