/*
 * Lists the notification kinds, and toString gives each kind's numeric code as text.
 */
package cn.obsaren.energon.model;

public enum NotificationType {
    /**
     * Codes run from 1 to 21 in declaration order with no gaps or repeats; a new kind needs a code
     * that is not yet used.
     */
    ADD_GROUP(1), QUIT_GROUP(2), REMOVE_FROM_GROUP(3), POST_BULLETIN(4),
    SUBMIT_APPLICATION(5), APPROVE_APPLICATION(6), REJECT_APPLICATION(7),
    BINDING_TEMPLATE(8), BINDING_PRODUCT(9), CLOSE_SUBTASK(10),
    REOPEN_SUBTASK(11), POST_LOG(12), REVIEW_LOG(13),NEW_USER_REGISTERED(14),
    CREATE_AGENDA(15),UPDATE_AGENDA(16),REMOVE_AGENDA(17),REVIEW_AGENDA(18),
    AGENDA_REMIND(19),REPLY_APPLICATION(20),TURN_TRIAL_APPLICATION(21);

    private int nCode;

    private NotificationType(int _nCode) {
        this.nCode = _nCode;
    }

    /**
     * Returns the code rather than the constant name, so POST_LOG prints "12"; name() still gives
     * "POST_LOG".
     */
    @Override
    public String toString() {
        return String.valueOf(this.nCode);
    }
}
