/*
 * Wraps a list of agenda entries together with a separate total count. TotalAgenda is set apart
 * from AgendaList, so it need not equal the list's size.
 */
package cn.obsaren.energon.model.agenda;

import java.util.List;

/**
 * 日程列表
 */
public class AgendaListInfo {
    /**
     * Can be null: its getter returns the field as is, with no empty-list fallback.
     */
    private List<AgendaInfo> AgendaList;
    private int TotalAgenda;

    public List<AgendaInfo> getAgendaList() {
        return AgendaList;
    }

    public void setAgendaList(List<AgendaInfo> agendaList) {
        AgendaList = agendaList;
    }

    public int getTotalAgenda() {
        return TotalAgenda;
    }

    public void setTotalAgenda(int totalAgenda) {
        TotalAgenda = totalAgenda;
    }

    @Override
    public String toString() {
        // Each entry is printed with AgendaInfo's toString, which AgendaInfo does not override, so
        // entries appear as default object identities.
        return "AgendaListInfo{" +
                "AgendaList=" + AgendaList +
                ", TotalAgenda=" + TotalAgenda +
                '}';
    }
}
