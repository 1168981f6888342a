/*
 * Part of the backend stand-in (see BackendServer): the WorklogHandler actions.
 */
package standin;

class WorklogActions {

    private final BackendServer backend;

    WorklogActions(BackendServer backend) {
        this.backend = backend;
    }
}
