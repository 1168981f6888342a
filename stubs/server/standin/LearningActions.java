/*
 * Part of the backend stand-in (see BackendServer): the MobileLibraryHandler, MobileSurveyTestHandler and VideoBcHandler actions and the notices.
 */
package standin;

class LearningActions {

    private final BackendServer backend;

    LearningActions(BackendServer backend) {
        this.backend = backend;
    }
}
