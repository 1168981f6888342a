/*
 * Kpi is a performance record that keeps its item and comment lists in two forms: live lists, and
 * JSON text twins that can be stored as plain columns, with KpiId as the xUtils row key. The
 * no-argument setKpiItemListJSON() and setKpiCommentListJSON() copy the lists into the text, so
 * call them after editing a list and before the record is stored. In the other direction,
 * getKpiItemList() and getKpiCommentList() parse the text when their list is null or empty, and
 * keep the parsed list in the field.
 */
package cn.obsaren.energon.model.performance;

import com.talvevo.lib.util.CollectionUtil;
import com.talvevo.lib.util.JsonUtil;
import com.lidroid.xutils.db.annotation.Id;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class Kpi implements Serializable {
	/***是否已锁定*/
	private int Locked;
	/***自我述职*/
	private String SelfReview;
	/***主管评语*/
	private String SupervisorReview;
	/**
	 * xUtils database annotation marking KpiId as the table's key column.
	 */
	@Id
	private String KpiId;
	private int KpiType;
	private String TimeTag;
	private String Owner;
	// 用来接收JSON字符串的, 接收完毕后, 再转为对应的集合
	private String KpiItemListJSON;
	private List<KpiItem> KpiItemList;
	
	// 用来接收JSON字符串的, 接收完毕后, 再转为对应的集合
	private String KpiCommentListJSON;
	private List<KpiComment> KpiCommentList;
	private boolean CanPlan;
	private boolean CanUpdate;
	
	public String getKpiItemListJSON() {
		return KpiItemListJSON;
	}
	
	/**
	 * Serializes KpiItemList into KpiItemListJSON and leaves out items whose IsDelete is 1. A null
	 * list leaves the previous JSON untouched; an emptied list empties the text.
	 */
	public void setKpiItemListJSON() {
    	if (KpiItemList != null) {
        	List<Kpi.KpiItem> items = new ArrayList<Kpi.KpiItem>();
        	for (Kpi.KpiItem tmpItem : KpiItemList) {
        		if(tmpItem.IsDelete != 1){
        			items.add(tmpItem);
        		}
        	}
    		// Example: three items with IsDelete 0, 1 and 0 yield text for two items, while
    		// KpiItemList itself still holds all three.
    		this.KpiItemListJSON = JsonUtil.toJson(items);
    	}
	}
	
	public String getKpiCommentListJSON() {
		return KpiCommentListJSON;
	}
	
	/**
	 * Unlike the item version, every comment is kept unfiltered. A null or empty list leaves
	 * KpiCommentListJSON as it was, so removing all comments does not clear the text.
	 */
	public void setKpiCommentListJSON() {
    	if (!CollectionUtil.isEmpty(KpiCommentList)) {
        	this.KpiCommentListJSON = JsonUtil.toJson(KpiCommentList);
    	}
	}
	
	/**
	 * This overload stores raw text, as when a record is loaded. It does not touch KpiItemList,
	 * which getKpiItemList() rebuilds only while that list is null or empty.
	 */
	public void setKpiItemListJSON(String KpiItemListJSON) {
		this.KpiItemListJSON = KpiItemListJSON;
	}
	
	public void setKpiCommentListJSON(String KpiCommentListJSON) {
		this.KpiCommentListJSON = KpiCommentListJSON;
	}
	
	public String getKpiId() {
		return KpiId;
	}
	public void setKpiId(String kpiId) {
		KpiId = kpiId;
	}
	public int getKpiType() {
		return KpiType;
	}
	public void setKpiType(int kpiType) {
		KpiType = kpiType;
	}
	public String getTimeTag() {
		return TimeTag;
	}
	public void setTimeTag(String timeTag) {
		TimeTag = timeTag;
	}
	public String getOwner() {
		return Owner;
	}
	public void setOwner(String owner) {
		Owner = owner;
	}
	public int getLocked() {
		return Locked;
	}
	public void setLocked(int locked) {
		Locked = locked;
	}
	public String getSelfReview() {
		// Null becomes an empty string, so callers can show or join the review without a null
		// check.
		return SelfReview == null? "": SelfReview;
	}
	public void setSelfReview(String selfReview) {
		SelfReview = selfReview;
	}
	public String getSupervisorReview() {
		return SupervisorReview == null? "": SupervisorReview;
	}
	public void setSupervisorReview(String supervisorReview) {
		SupervisorReview = supervisorReview;
	}
	
	public boolean isCanPlan() {
		return CanPlan;
	}
	public void setCanPlan(boolean canPlan) {
		CanPlan = canPlan;
	}
	public boolean isCanUpdate() {
		return CanUpdate;
	}
	public void setCanUpdate(boolean canUpdate) {
		CanUpdate = canUpdate;
	}
	public List<KpiItem> getKpiItemList() {
		// A non-empty cached list wins over the text, so after setKpiItemListJSON(String) a list
		// that already holds items is returned unchanged; an empty list is replaced by the parsed
		// one.
		if (CollectionUtil.isEmpty(KpiItemList)) {
			if (KpiItemListJSON != null) {
				KpiItemList = JsonUtil.parseList(KpiItemListJSON, KpiItem.class);
			}
		}
		
		// When neither list nor text exists, a new empty list is returned but not stored, so items
		// added to it are lost.
		return KpiItemList != null? KpiItemList: new ArrayList<Kpi.KpiItem>();
	}
	public void setKpiItemList(List<KpiItem> kpiItemList) {
		KpiItemList = kpiItemList;
	}
	public List<KpiComment> getKpiCommentList() {
		if (CollectionUtil.isEmpty(KpiCommentList)) {
			if (KpiCommentListJSON != null) {
				KpiCommentList = JsonUtil.parseList(KpiCommentListJSON, KpiComment.class);
			}
		}
		return KpiCommentList != null? KpiCommentList: new ArrayList<Kpi.KpiComment>();
	}
	public void setKpiCommentList(List<KpiComment> kpiCommentList) {
		KpiCommentList = kpiCommentList;
	}

	/**
	 * Items sort by Index through compareTo, and an item with IsDelete 1 is left out of the JSON
	 * that setKpiItemListJSON() writes.
	 */
	public static class KpiItem implements Serializable, Comparable<KpiItem> {
		private String KpiItemId;
		private String Name;
		private String Unit;
		private int Planned;
		private int Accomplished;
		private String KpiId;
		private String CustomerId;
		private int Index;
		private int IsDelete;
		
		@Override
		public int compareTo(KpiItem item) {
			// Only the sign of the Index difference is kept: Index 3 against 5 gives -2, returned
			// as -1, so sorting puts the lower Index first.
			int i = this.Index - item.getIndex();
			return i == 0? 0 : (i > 0? 1: -1);
		}
		
		public String getCustomerId() {
			return CustomerId;
		}
		public void setCustomerId(String customerId) {
			CustomerId = customerId;
		}
		public String getKpiId() {
			return KpiId;
		}
		public void setKpiId(String kpiId) {
			KpiId = kpiId;
		}
		public String getKpiItemId() {
			return KpiItemId;
		}
		public void setKpiItemId(String kpiItemId) {
			KpiItemId = kpiItemId;
		}
		public String getName() {
			return Name;
		}
		public void setName(String name) {
			Name = name;
		}
		public String getUnit() {
			return Unit;
		}
		public void setUnit(String unit) {
			Unit = unit;
		}
		public int getPlanned() {
			return Planned;
		}
		public void setPlanned(int planned) {
			Planned = planned;
		}
		public int getAccomplished() {
			return Accomplished;
		}
		public void setAccomplished(int accomplished) {
			Accomplished = accomplished;
		}
		public int getIndex() {
			return Index;
		}
		public void setIndex(int index) {
			Index = index;
		}
		public String getComplianceRate(){
			// The float ratio is multiplied by 100 and truncated by the int cast: 2 of 3 gives
			// 66.67, shown as "66%". With Planned 0, the float division gives NaN when
			// Accomplished is 0 and infinity when it is positive, which the cast turns into 0 and
			// Integer.MAX_VALUE.
			int c = (int) (Accomplished * 1.0f / Planned * 100f);
			return c + "%";
		}
		public int getIsDelete() {
			return IsDelete;
		}
		public void setIsDelete(int isDelete) {
			IsDelete = isDelete;
		}
	}
	
	public static class KpiComment implements Serializable {
		private String CommentId;
		private String CreateBy;
		private String CreateTime;
		private String Content;
		public String getCommentId() {
			return CommentId;
		}
		public void setCommentId(String commentId) {
			CommentId = commentId;
		}
		public String getContent() {
			return Content;
		}
		public void setContent(String content) {
			Content = content;
		}
		public String getCreateBy() {
			return CreateBy;
		}
		public void setCreateBy(String createBy) {
			CreateBy = createBy;
		}
		public String getCreateTime() {
			return CreateTime;
		}
		public void setCreateTime(String createTime) {
			CreateTime = createTime;
		}
	}
}
