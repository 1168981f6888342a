/*
 * Part of the backend stand-in (see BackendServer): the GroupHandler actions of chat groups.
 */
package standin;

class GroupActions {

    private final BackendServer backend;

    GroupActions(BackendServer backend) {
        this.backend = backend;
    }
}
