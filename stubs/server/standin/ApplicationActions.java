/*
 * Part of the backend stand-in (see BackendServer): the ApplicationHandler and DataFormHandler actions (applications and their forms).
 */
package standin;

class ApplicationActions {

    private final BackendServer backend;

    ApplicationActions(BackendServer backend) {
        this.backend = backend;
    }
}
