/*
 * Part of the backend stand-in (see BackendServer): the ProjectHandler actions and the project parts of GroupHandler.
 */
package standin;

class ProjectActions {

    private final BackendServer backend;

    ProjectActions(BackendServer backend) {
        this.backend = backend;
    }
}
