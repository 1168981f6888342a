/*
 * Pairs a single Review with an AgendaId; this AgendaId is separate from the one inside the
 * Review, so the two can differ.
 */
package cn.obsaren.energon.model.agenda;

public class ReviewInfo {
    private String AgendaId;
    private Review Review;

    public String getAgendaId() {
        return AgendaId;
    }

    public void setAgendaId(String agendaId) {
        AgendaId = agendaId;
    }

    public Review getReview() {
        return Review;
    }

    public void setReview(Review review) {
        Review = review;
    }
}
