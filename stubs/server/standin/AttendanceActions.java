/*
 * Part of the backend stand-in (see BackendServer): the AttendanceHandler actions.
 */
package standin;

class AttendanceActions {

    private final BackendServer backend;

    AttendanceActions(BackendServer backend) {
        this.backend = backend;
    }
}
