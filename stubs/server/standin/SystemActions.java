/*
 * Part of the backend stand-in (see BackendServer): the ConfigHandler and QixinHandler actions (push settings, config, feedback, version).
 */
package standin;

class SystemActions {

    private final BackendServer backend;

    SystemActions(BackendServer backend) {
        this.backend = backend;
    }
}
