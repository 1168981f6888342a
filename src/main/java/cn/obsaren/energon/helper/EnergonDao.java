/*
 * Stores and reads the app's local SQLite data through the xUtils DbUtils handle that
 * MyApplication supplies. Covered areas are chat groups and members, option lists, location
 * images, work logs and their reviews, agendas, attendance signs, unread messages, drafts, CRM
 * lists, applications and KPIs. Most methods fetch the handle again on each call, catch exceptions
 * and print them, and then return null, an empty list, false or a default. The sync methods take
 * server lists, rewrite timestamps into the form "yyyy-MM-dd HH:mm:ss", set local flags, and save
 * the batch with saveOrUpdateAll; several then purge rows flagged IsDelete.
 */
package cn.obsaren.energon.helper;

import android.database.Cursor;

import cn.obsaren.core.CoreApp;
import cn.obsaren.energon.global.MyApplication;
import cn.obsaren.energon.model.AttendanceRecord;
import cn.obsaren.energon.model.ChatGroup;
import cn.obsaren.energon.model.DraftBean;
import cn.obsaren.energon.model.FileRelation;
import cn.obsaren.energon.model.GroupMember;
import cn.obsaren.energon.model.LocationImage;
import cn.obsaren.energon.model.Option;
import cn.obsaren.energon.model.OutsideSignModel;
import cn.obsaren.energon.model.SignModel;
import cn.obsaren.energon.model.agenda.AgendaInfo;
import cn.obsaren.energon.model.agenda.Review;
import cn.obsaren.energon.model.application.ApplicationDao;
import cn.obsaren.energon.model.attend.OutAttendanceRecord;
import cn.obsaren.energon.model.crm.CrmChanceRecord;
import cn.obsaren.energon.model.crm.CrmContactRecord;
import cn.obsaren.energon.model.crm.CrmCustomer;
import cn.obsaren.energon.model.crm.CrmCustomerRecord;
import cn.obsaren.energon.model.performance.Kpi;
import cn.obsaren.energon.model.unreadnotification.UnreadMessage;
import cn.obsaren.energon.model.worklog.WorklogRecord;
import cn.obsaren.energon.model.worklog.WorklogReviewRecord;

import com.google.gson.Gson;
import com.talvevo.lib.util.CollectionUtil;
import com.talvevo.lib.util.DateUtil;
import com.talvevo.lib.util.JsonUtil;
import com.talvevo.lib.util.QixinLog;
import com.talvevo.lib.util.StringUtils;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.db.sqlite.WhereBuilder;
import com.lidroid.xutils.exception.DbException;

import java.util.ArrayList;
import java.util.List;

/**
 * The type parameter only serves findById, findAll, the findPage methods and save; the shared
 * instance is a raw EnergonDao, so each call picks its entity type through the Class argument and
 * unchecked conversions are silenced.
 */
@SuppressWarnings("unchecked")
public class EnergonDao<T> {

	/**
	 * Created lazily by getInstance; because the field is public, code that reads it directly can
	 * still see null before the first getInstance call.
	 */
	public static EnergonDao instance;

	/**
	 * The private constructor makes getInstance the only way to obtain the object.
	 */
	private EnergonDao() {
	}

	public static EnergonDao getInstance() {

		if (instance == null) {
			instance = new EnergonDao();

		}

		return instance;
	}

	/**
	 * Creates a table for each of the 15 model classes listed below if it does not exist yet.
	 */
	public void createTables() {
		try {
			DbUtils db = MyApplication.getInstance().getDbUtils();
			db.createTableIfNotExist(ChatGroup.class); // 聊天群
			db.createTableIfNotExist(WorklogReviewRecord.class); // 日志点评
			db.createTableIfNotExist(WorklogRecord.class); // 日志记录
			db.createTableIfNotExist(SignModel.class); // 考勤记录
			db.createTableIfNotExist(OutsideSignModel.class);// 外勤签到记录
			db.createTableIfNotExist(FileRelation.class); // 文件记录
			db.createTableIfNotExist(Option.class); // 选项列表

			db.createTableIfNotExist(LocationImage.class);// 位置图片
			db.createTableIfNotExist(CrmCustomer.class);
			db.createTableIfNotExist(OutAttendanceRecord.class);
			db.createTableIfNotExist(AgendaInfo.class);
			db.createTableIfNotExist(Review.class);
			db.createTableIfNotExist(UnreadMessage.class);
			db.createTableIfNotExist(DraftBean.class);
			db.createTableIfNotExist(GroupMember.class);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	// /////////////////////////////////////////////////////////////////////////////////////////
	// 查询
	// /////////////////////////////////////////////////////////////////////////////////////////

	public T findById(String id, Class<T> clz) {
		// Stays null when no row has this primary key or when the lookup throws a DbException.
		T result = null;
		DbUtils db = MyApplication.getInstance().getDbUtils();
		try {
			result = db.findById(clz, id);
		} catch (DbException e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * Passes -1 as both page index and page size to findPage, which forwards them to
	 * findPageOrdered with no order column.
	 */
	public List<T> findAll(Class<T> clz) {
		return findPage(clz, -1, -1);
	}

	/**
	 * Delegates to findPageOrdered with a null column, so no ORDER BY is added.
	 */
	public List<T> findPage(Class<T> clz, int pageIndex, int pageSize) {
		return findPageOrdered(clz, pageIndex, pageSize, null, false);
	}

	/**
	 * Page index is zero-based; the offset is pageIndex * pageSize, so page 2 with size 20 starts
	 * at row 40.
	 */
	public List<T> findPageLike(Class<T> clz, int pageIndex, int pageSize, String column, String keyword) {
		List<T> result = new ArrayList<T>();
		DbUtils db = MyApplication.getInstance().getDbUtils();
		Selector selector = null;
		try {
			// The keyword is wrapped in % on both sides for a substring LIKE match, so any % or _
			// inside the keyword also acts as a wildcard.
			selector = Selector.from(clz).where(column, "LIKE", "%" + keyword + "%").limit(pageSize)
					.offset(pageIndex * pageSize);
			result = db.findAll(selector);
		} catch (DbException e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * Returns the initial empty list if the query throws.
	 */
	public List<T> findPageOrdered(Class<T> clz, int pageIndex, int pageSize, String column, boolean isDesc) {
		List<T> result = new ArrayList<T>();
		DbUtils db = MyApplication.getInstance().getDbUtils();
		Selector selector = null;
		try {
			// Example: pageIndex 3 and pageSize 10 give LIMIT 10 OFFSET 30.
			selector = Selector.from(clz).limit(pageSize).offset(pageIndex * pageSize);
			// Ordering is applied only when a column is given; isDesc true sorts descending.
			if (column != null) {
				selector.orderBy(column, isDesc);
			}
			result = db.findAll(selector);
		} catch (DbException e) {
			e.printStackTrace();
		}
		return result;
	}

	public void save(T obj) {
		DbUtils db = MyApplication.getInstance().getDbUtils();
		try {
			// saveOrUpdate inserts the row, or updates it when the primary key already exists.
			db.saveOrUpdate(obj);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	// ///////////////////////////////////////////////////////////////////////////////////////////
	// 群
	// ///////////////////////////////////////////////////////////////////////////////////////

	public ChatGroup findChatGroupById(String id) {
		// Returns null both when the group is absent and on any exception, because every exception
		// is caught here.
		ChatGroup group = null;
		try {
			group = MyApplication.getInstance().getDbUtils().findById(ChatGroup.class, id);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return group;
	}

	// ///////////////////////////////////////////////////////////////////////////////////////////
	// 选项列表
	// ///////////////////////////////////////////////////////////////////////////////////////

	public void replaceOptions(List<Option> options, String option_name) {
		// Replaces every option stored under option_name with the given list.
		DbUtils db = null;
		try {
			db = MyApplication.getInstance().getDbUtils();
			// Old rows are found through findOptions, so only rows whose optionName equals
			// option_name are deleted; the new entries need that same optionName to be found again
			// later.
			List<Option> list = findOptions(option_name);
			if (!CollectionUtil.isEmpty(list)) {
				db.deleteAll(list);
			}
			// The delete and the save are separate calls, so an exception while saving leaves the
			// old options already deleted.
			db.saveOrUpdateAll(options);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Returns every Option whose optionName matches exactly, or null if the query throws.
	 */
	public List<Option> findOptions(String option_name) {
		List<Option> options = null;
		DbUtils db = null;
		Selector selector = null;
		try {
			db = MyApplication.getInstance().getDbUtils();
			selector = Selector.from(Option.class).where("optionName", "=", option_name);
			options = db.findAll(selector);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return options;
	}

	/**
	 * Scans the options of that name in stored order and returns the first one whose indexValue
	 * equals index; returns null when none match or the list is empty.
	 */
	public Option findOptionByIndex(String option_name, int index) {
		List<Option> options = findOptions(option_name);
		if (!CollectionUtil.isEmpty(options)) {
			for (Option option : options) {
				if (option.getIndexValue() == index) {
					return option;
				}
			}
		}
		return null;
	}

	// ///////////////////////////////////////////////////////////////////////////////////////////
	// 位置图片
	// ///////////////////////////////////////////////////////////////////////////////////////
	public LocationImage saveLocationImage(String msgID, String imagePath, double lat, double lng) {
		DbUtils db = null;
		LocationImage image = null;
		try {
			db = MyApplication.getInstance().getDbUtils();
			// The existence check goes through findLocationImage, a primary key lookup by the
			// message id.
			image = findLocationImage(msgID);
			if (image == null) {
				image = new LocationImage();
				image.setImagePath(imagePath);
				image.setMsgId(msgID);
				image.setLat(lat);
				image.setLng(lng);
				db.save(image);
			} else {
				// Returning null tells the caller that nothing new was stored.
				image = null;
			}
		} catch (Exception e) {
			image = null;
			e.printStackTrace();
		}
		return image;
	}

	/**
	 * Looks the image up by primary key using the message id; null when absent or on error.
	 */
	public LocationImage findLocationImage(String msgID) {
		DbUtils db = null;
		LocationImage image = null;
		try {
			db = MyApplication.getInstance().getDbUtils();
			image = db.findById(LocationImage.class, msgID);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return image;
	}

	// ///////////////////////////////////////////////////////////////////////////////////////////
	// 日志记录 点评记录
	// ///////////////////////////////////////////////////////////////////////////////////////

	/**
	 * 保存日志
	 */
	public void saveWorklog(WorklogRecord worklog) {
		// A null worklog is ignored.
		DbUtils db = null;

		if (worklog != null) {
			try {
				db = MyApplication.getInstance().getDbUtils();
				// needReview becomes 1 only when the logged-in user id equals the log's reviewer,
				// ignoring case; a null reviewer throws and the log is not saved.
				if (MyApplication.getInstance().getUserInfo().getUserID().toLowerCase().equals(worklog.getReviewer().toLowerCase())) {
					worklog.setNeedReview(1);
				} else {
					worklog.setNeedReview(0);
				}
				// Stamping the remind time with the current time puts this log first in
				// findWorklogs, whose primary sort key is isRemindTime.
				worklog.setIsRemindTime(DateUtil.getCurrentTime("yyyy-MM-dd HH:mm:ss"));
				db.saveOrUpdate(worklog);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

	}

	/**
	 * The results always require commitState 1 and the given currentUser; passing -1 for
	 * needReview, reviewState or type drops that filter.
	 */
	public List<WorklogRecord> findWorklogs(String currentUser, int needReview, int reviewState, int type, int page, int pageSize) {
		DbUtils db = null;
		List<WorklogRecord> worklogs = null;
		Selector selector = null;
		try {
			db = MyApplication.getInstance().getDbUtils();
			// commitState is compared with the string "1"; the sync and save paths set it as the
			// integer 1.
			selector = Selector.from(WorklogRecord.class).where("commitState", "=", "1").and("currentUser", "=", currentUser);

			if (needReview != -1) {
				selector.and("needReview", "=", needReview);
			}

			if (reviewState != -1) {
				selector.and("reviewState", "=", reviewState);
			}

			if (type != -1) {
				selector.and("worklog_type", "=", type);
			}
			// The column string carries its own "desc" for isRemindTime, and the true flag sorts
			// post_time descending; page is zero-based, so page 1 with size 10 returns rows 10 to
			// 19.
			selector.limit(pageSize).offset(pageSize * page).orderBy("isRemindTime desc,post_time", true);
			worklogs = db.findAll(selector);

		} catch (Exception e) {
			e.printStackTrace();
		}
		return worklogs;
	}

	/**
	 * 从服务器同步回来的日志记录
	 */
	public void syncWorklogs(List<WorklogRecord> list) {
		// Processes each server record in turn and collects the survivors into logs, then saves
		// them all in one batch at the end.
		DbUtils db = null;

		try {
			db = MyApplication.getInstance().getDbUtils();
			Gson gson = new Gson();
			String currentUser = MyApplication.getInstance().getUserInfo().getUserID().toLowerCase();
			List<WorklogRecord> logs = new ArrayList<WorklogRecord>();
			for (WorklogRecord record : list) {
				// A record flagged deleted on the server is removed locally together with its
				// reviews, and it is not added to the batch.
				if (record.getIsDelete() == 1) {
					deleteWorklog(record.getWorklog_id());
					continue;
				}
				record.setCurrentUser(currentUser);
				// Turns a server timestamp such as "yyyy-MM-ddTHH:mm:ss.fff" into "yyyy-MM-dd
				// HH:mm:ss"; a value shorter than 19 characters throws, which ends the whole sync
				// before anything is saved.
				record.setPost_time(record.getPost_time().replace("T", " ").substring(0, 19));
				// Synced logs take their post time as remind time, so they sort by posting order
				// until marked or touched locally.
				record.setIsRemindTime(record.getPost_time());
				record.setCommitState(1);
				record.setKeepState(0);
				record.setIsSync(1);

				// needReview is 1 when the current user is the reviewer and 0 otherwise; the cc
				// check below can override this to 2.
				if (currentUser.equals(record.getReviewer().toLowerCase())) {
					record.setNeedReview(1);
				} else {
					record.setNeedReview(0);//无需点评 但有可能需要查看
				}

				// Lists are stored as Gson JSON text; an empty or missing list leaves the existing
				// JSON field unchanged.
				if (!CollectionUtil.isEmpty(record.getImageList())) {
					record.setImageJSON(gson.toJson(record.getImageList()));
				}
				if (!CollectionUtil.isEmpty(record.getVoiceList())) {
					record.setVoiceJSON(gson.toJson(record.getVoiceList()));
				}
				if (!CollectionUtil.isEmpty(record.getCclist())) {
					record.setCcJSON(gson.toJson(record.getCclist()));
					// The match looks for the user id anywhere in the serialized cc JSON text, not
					// for an exact entry.
					if (record.getCcJSON().toLowerCase().contains(currentUser.toLowerCase())) {
						record.setNeedReview(2);
					}
				}
				logs.add(record);

				// reviewState is set after the record was added to logs; the change is still saved
				// because the list holds the same object.
				if (!CollectionUtil.isEmpty(record.getReviewList())) {
					if (syncWorklogReviews(record)) {
						record.setReviewState(1);
					}

				}
			}

			// Nothing is written until the loop completes, so an exception in any record drops the
			// whole batch.
			db.saveOrUpdateAll(logs);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 删除日志
	 */
	public void deleteWorklog(String worklogID) {
		// Removes the log's reviews first, then the log row itself; a DbException is swallowed
		// without being printed.
		DbUtils db = null;
		try {
			db = MyApplication.getInstance().getDbUtils();
			db.delete(WorklogReviewRecord.class, WhereBuilder.b("Worklog_id", "=", worklogID));
			db.deleteById(WorklogRecord.class, worklogID);
		} catch (DbException e) {
		}
	}

	/**
	 * 同步日志的点评，返回是否有与自己相关的新点评
	 */
	public boolean syncWorklogReviews(WorklogRecord record) {
		// Returns false when the record is null, has no reviews, or when an exception occurs
		// before any visible review is found.
		boolean hasNewReview = false;//是否有新的点评(自己相关 -> 自己的日志 自己的点评 抄送给自己)
		DbUtils db = null;
		try {
			if (record != null) {
				if (!CollectionUtil.isEmpty(record.getReviewList())) {
					db = MyApplication.getInstance().getDbUtils();
					String currentUser = MyApplication.getInstance().getUserInfo().getUserID().toLowerCase();
					List<WorklogReviewRecord> reviews = new ArrayList<WorklogReviewRecord>();
					for (WorklogReviewRecord review : record.getReviewList()) {
						// Looks up any local copy of this review by its review id.
						WorklogReviewRecord r = db.findById(WorklogReviewRecord.class, review.getReview_id());
						// A review is written only when it is new locally or its local copy is
						// still unsynced, so synced local reviews are never overwritten.
						if (r == null || r.getIsSync() == 0) {
							review.setCurrentUser(currentUser);
							// Same timestamp reshaping as syncWorklogs; a short string throws, and
							// then no review of this record is saved.
							review.setPost_time(review.getPost_time().replace("T", " ").substring(0, 19));
							review.setCommitState(1);
							review.setKeepState(0);
							review.setIsSync(1);
							reviews.add(review);
						}
						// Visibility is tested for every review, including already synced ones,
						// but only while the log's reviewState is 0; the first visible review
						// fixes the result at true.
						if (!hasNewReview) {
							if (record != null) {
								if (record.getReviewState() == 0) {
									hasNewReview = isReviewVisibleTo(record, review, currentUser);
								}
							}
						}
					}
					db.saveOrUpdateAll(reviews);
				}
			}

		} catch (Exception e) {

			e.printStackTrace();
		}
		return hasNewReview;
	}

	/**
	 * True if the review's author is the log's reviewer, or if the current user wrote the log and
	 * someone else wrote the review, or if the current user is both the log's reviewer and the
	 * review's author, or if the review's author appears in the cc JSON. Example: author "a",
	 * reviewer "b", current user "a", review by "c" matches the second case. All comparisons
	 * ignore case, and a null author or reviewer throws.
	 */
	public boolean isReviewVisibleTo(WorklogRecord record, WorklogReviewRecord review, String currentUser) {
		return (record.getReviewer().equalsIgnoreCase(review.getReviewer()))
				|| (record.getAuthor().equalsIgnoreCase(currentUser) && !review.getReviewer().equalsIgnoreCase(currentUser))
				|| (record.getReviewer().equalsIgnoreCase(currentUser) && review.getReviewer().equalsIgnoreCase(currentUser))
				|| (record.getCcJSON() != null && record.getCcJSON().toLowerCase()
				.contains(review.getReviewer().toLowerCase()));
	}

	/**
	 * 点评日志
	 */
	public void markWorklogReviewed(String worklogID) {
		// Does nothing when no log has this id.
		DbUtils db = null;
		try {
			db = MyApplication.getInstance().getDbUtils();

			WorklogRecord record = db.findById(WorklogRecord.class, worklogID);
			if (record != null) {
				// Marking the log reviewed also refreshes its remind time, which moves it to the
				// top of findWorklogs.
				record.setReviewState(1);
				record.setIsRemindTime(DateUtil.getCurrentTime("yyyy-MM-dd HH:mm:ss"));
				db.update(record);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Only refreshes the remind time, leaving the review state unchanged.
	 */
	public void touchWorklogRemindTime(String worklogID) {
		DbUtils db = null;
		try {
			db = MyApplication.getInstance().getDbUtils();

			WorklogRecord record = db.findById(WorklogRecord.class, worklogID);
			if (record != null) {
				// The current time in "yyyy-MM-dd HH:mm:ss" form sorts as the newest, because the
				// strings compare lexicographically.
				record.setIsRemindTime(DateUtil.getCurrentTime("yyyy-MM-dd HH:mm:ss"));
				db.update(record);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * 点评日志（仅保存）
	 */
	public void saveWorklogReview(WorklogReviewRecord review) {
		DbUtils db = null;

		// A null review is ignored; otherwise it is inserted or updated with no field changes.
		if (review != null) {
			try {
				db = MyApplication.getInstance().getDbUtils();

				db.saveOrUpdate(review);

			} catch (Exception e) {
				e.printStackTrace();
			}
		}

	}

	/**
	 * 获取日志的点评（某条日志下的点评）
	 */
	public List<WorklogReviewRecord> findWorklogReviews(String worklogID) {
		DbUtils db = null;
		Selector selector = null;
		List<WorklogReviewRecord> records = null;
		try {
			db = MyApplication.getInstance().getDbUtils();
			// false means ascending, so the oldest review comes first.
			selector = Selector.from(WorklogReviewRecord.class).where("worklog_id", "=", worklogID).orderBy("post_time",
					false);
			records = db.findAll(selector);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return records;
	}

	/**
	 * 根据日志ID获取日志
	 */
	public WorklogRecord findWorklogById(String worklogID) {
		DbUtils db = null;
		WorklogRecord record = null;
		try {
			db = MyApplication.getInstance().getDbUtils();
			// Null when the id is absent or the lookup throws.
			record = db.findById(WorklogRecord.class, worklogID);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return record;
	}

	/**
	 * 根据日志ID删除日志
	 */
	public void deleteWorklogById(String worklogID) {
		// Removes only the log row; unlike deleteWorklog, its reviews stay in the review table.
		DbUtils db = null;
		try {
			db = MyApplication.getInstance().getDbUtils();
			db.deleteById(WorklogRecord.class, worklogID);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	// ///////////////////////////////////////////////////////////////////////////////////////////////////
	// 日程表
	// ///////////////////////////////////////////////////////////////////////////////////////////////////
	//保存日程安排

	public void saveAgenda(AgendaInfo agenda) {
		DbUtils db = null;

		if (agenda != null) {
			try {
				db = MyApplication.getInstance().getDbUtils();
				// Normalizing before saving fills the timestamps, the JSON columns and
				// repeatDateList that are stored with the agenda.
				agenda = normalizeAgenda(agenda);
				db.saveOrUpdate(agenda);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Returns the newest lastUpdateTime among all agendas; the fixed fallback string is returned
	 * when the table is empty or the query fails.
	 */
	public String findLastAgendaUpdateTime() {
		DbUtils db = null;
		Selector selector = null;
		AgendaInfo info = null;
		try {
			db = MyApplication.getInstance().getDbUtils();
			// Sorting descending and taking the first row yields the maximum, which works because
			// the "yyyy-MM-dd HH:mm:ss" strings order lexicographically.
			selector = Selector.from(AgendaInfo.class).orderBy("lastUpdateTime", true);
			info = db.findFirst(selector);
			if (info != null) {
				return info.getLastUpdateTime();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return "1970-01-01 00:00:00";
	}

	/**
	 * 获取从某一天开始的所有日程信息
	 *
	 * @param startDate
	 * @return
	 */
	public List<AgendaInfo> findAgendasFrom(String startDate) {
		DbUtils db = null;
		Selector selector = null;
		List<AgendaInfo> infos = null;
		try {
			db = MyApplication.getInstance().getDbUtils();
			// StartTime is compared as text, so a startDate of the form "yyyy-MM-dd" also includes
			// agendas later that same day; results come newest-updated first.
			selector = Selector.from(AgendaInfo.class).where("StartTime", ">=", startDate).orderBy("lastUpdateTime",
					true);
			infos = db.findAll(selector);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return infos;
	}

	//格式化日程信息
	public AgendaInfo normalizeAgenda(AgendaInfo agenda) {
		// Any exception, such as a startTime shorter than 10 characters, stops normalization
		// midway, and the partly changed agenda is still returned.
		try {
			Gson gson = new Gson();

			String startTime = agenda.getStartTime();
			String endTime = agenda.getEndTime();
			String lastUpdateTime = agenda.getLastUpdateTime();

			// A missing start time defaults to a fixed morning time on the epoch date, so the
			// substring calls below have enough characters.
			if (startTime == null || startTime.isEmpty()) {
				startTime = "1970-01-01 09:00:00";
			}

			if (startTime.contains("T")) {
				startTime = startTime.replace("T", " ");
			}

			// Keeps only "yyyy-MM-dd HH:mm:ss", dropping fractional seconds or a zone suffix.
			if (startTime.length() > 19) {

				startTime = startTime.substring(0, 19);
			}
			agenda.setStartTime(startTime);

			// End and last update times get the same reshaping but may stay null.
			if (endTime != null && endTime.contains("T")) {
				endTime = endTime.replace("T", " ");
			}
			if (endTime != null && endTime.length() > 19) {
				endTime = endTime.substring(0, 19);
			}
			agenda.setEndTime(endTime);


			if (lastUpdateTime != null && lastUpdateTime.contains("T")) {
				lastUpdateTime = lastUpdateTime.replace("T", " ");
			}
			if (lastUpdateTime != null && lastUpdateTime.length() > 19) {
				lastUpdateTime = lastUpdateTime.substring(0, 19);
			}
			agenda.setLastUpdateTime(lastUpdateTime);

			String repeatEnd = agenda.getRepeatEnd();
			// A missing repeat end defaults to a year-one date, which is never after a real start,
			// so a repeating agenda without an end falls back to its single start date.
			if (repeatEnd == null || repeatEnd.isEmpty()) {
				repeatEnd = "0001-01-01 00:00:00";
			}

			if (repeatEnd.contains("T")) {
				repeatEnd = repeatEnd.replace("T", " ");
			}

			if (repeatEnd.length() > 19) {
				repeatEnd = repeatEnd.substring(0, 19);
			}



			agenda.setRepeatEnd(repeatEnd);

			// Lists are serialized even when null, in which case Gson writes the text "null".
			agenda.setImageJson(gson.toJson(agenda.getImageList()));
			agenda.setVoiceJson(gson.toJson(agenda.getVoiceList()));
			agenda.setPartnerJson(gson.toJson(agenda.getPartnerList()));
			agenda.setReviewJson(gson.toJson(agenda.getReivewList()));

			// Repeat type 0 stores just the start date, which is the first 10 characters of
			// startTime.
			if (agenda.getRepeatType() == 0) {
				List<String> list = new ArrayList<String>();
				list.add(startTime.substring(0, 10));
				agenda.setRepeatDateList(list);
			} else {
				String startD = startTime.substring(0, 10);//根据开始时间
				String endD = repeatEnd.substring(0, 10);
				// Dates are only expanded when the repeat end's date is after the start date; the
				// candidate days come from DateUtil.getDatesBetween.
				if (DateUtil.isAfter(endD, startD)) {
					List<String> list = DateUtil.getDatesBetween(startD, endD);
					// Repeat types other than 1 to 4 leave repeatDateList as it was.
					switch (agenda.getRepeatType()) {
						case 1:
							agenda.setRepeatDateList(list);
							break;
						// Type 2 keeps days with the same weekday as the start date.
						case 2:
							List<String> result = new ArrayList<String>();
							for (String item : list) {
								if (DateUtil.getDayOfWeek(item) == DateUtil.getDayOfWeek(startD)) {
									result.add(item);
								}
							}
							agenda.setRepeatDateList(result);
							break;
						// Type 3 keeps days with the same day-of-month (characters 8 to 10); with
						// a start on the 31st, months without a 31st contribute nothing.
						case 3:
							List<String> result2 = new ArrayList<String>();
							for (String item : list) {
								if (item.substring(8, 10).equals(startD.substring(8, 10))) {
									result2.add(item);
								}
							}
							agenda.setRepeatDateList(result2);
							break;
						// Type 4 keeps days with the same month and day (characters 5 to 10),
						// which means once a year.
						case 4:
							List<String> result3 = new ArrayList<String>();
							for (String item : list) {
								if (item.substring(5, 10).equals(startD.substring(5, 10))) {
									result3.add(item);
								}
							}
							agenda.setRepeatDateList(result3);
							break;
						default:
							break;
					}
				} else {//开始时间晚于结束时间
					List<String> list = new ArrayList<String>();
					list.add(startD.substring(0, 10));
					agenda.setRepeatDateList(list);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();


		}
		return agenda;
	}

	/**
	 * An empty list does nothing.
	 */
	public void saveAgendas(List<AgendaInfo> list) {
		if (!CollectionUtil.isEmpty(list)) {
			DbUtils db = null;
			try {
				db = MyApplication.getInstance().getDbUtils();
				for (int i = 0; i < list.size(); ++i) {
					AgendaInfo info = list.get(i);
					// normalizeAgenda changes the object it receives and returns that same object,
					// so the entries in list are normalized in place.
					info = normalizeAgenda(info);
				}
				// Saving first and then deleting every IsDelete 1 row means server-deleted agendas
				// in this batch are removed as well, together with any older flagged rows.
				db.saveOrUpdateAll(list);
				//删除所有isdelete为1的数据
				db.delete(AgendaInfo.class, WhereBuilder.b("IsDelete", "=", 1));
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * 获取指定年月的所有普通日程信息
	 *
	 * @param month
	 * @return
	 */
	public List<AgendaInfo> findAgendasByStartPrefix(int month) {
		// The integer is turned into a decimal text prefix followed by %, and matched against
		// StartTime with LIKE.
		DbUtils db = null;
		Selector selector = null;
		List<AgendaInfo> infos = null;
		try {
			db = MyApplication.getInstance().getDbUtils();
			// false sorts StartTime ascending.
			selector = Selector.from(AgendaInfo.class).where("StartTime", "like", month + "%").orderBy("StartTime",
					false);
			infos = db.findAll(selector);
		} catch (Exception e) {
			// Unlike the other finders, a failure returns an empty list instead of null.
			infos = new ArrayList<AgendaInfo>();
		}
		return infos;
	}

	/**
	 * Deletes the agenda by id, then every Review whose agendaId matches it.
	 */
	public void deleteAgenda(String mainID) {
		try {
			DbUtils db = MyApplication.getInstance().getDbUtils();
			db.deleteById(AgendaInfo.class, mainID);
			List<Review> reviews = db.findAll(Selector.from(Review.class).where("agendaId", "=", mainID));
			db.deleteAll(reviews);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	// ///////////////////////////////////////////////////////////////////////////////////////////
	// 考勤记录
	// ///////////////////////////////////////////////////////////////////////////////////////

	/**
	 * 保存签到
	 */
	public void saveSign(SignModel sign, String currentUser) {
		// A null sign is ignored.
		DbUtils db = null;
		if (sign != null) {
			try {
				db = MyApplication.getInstance().getDbUtils();
				//反向签到(签到后数据)
				if (sign.getSignType() == 1) {
					// Before a type-1 sign is stored, every same-day type-1 sign of this user with
					// state 0 is switched to state 1.
					List<SignModel> signs = findSigns(sign.getSignDate(), "1", "0", currentUser);
					if (!CollectionUtil.isEmpty(signs)) {
						for (int i = 0; i < signs.size(); ++i) {
							signs.get(i).setSignState(1);
						}
						db.saveOrUpdateAll(signs);
					}
				}

				// save inserts the new sign without the update fallback that saveOrUpdate has.
				db.save(sign);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * 根据日期 类型 和状态 查找签到
	 */
	public List<SignModel> findSigns(String date, String type, String state, String currentUser) {
		// signDate and currentUser are always required; a blank type or state removes that
		// condition.
		DbUtils db = null;
		Selector selector = null;
		List<SignModel> signs = null;
		try {
			db = MyApplication.getInstance().getDbUtils();
			selector = Selector.from(SignModel.class).where("signDate", "=", date).and("currentUser", "=", currentUser);
			if (!StringUtils.isBlank(type)) {
				selector.and("signType", "=", type);
			}

			if (!StringUtils.isBlank(state)) {
				selector.and("signState", "=", state);
			}
			signs = db.findAll(selector);
		} catch (Exception e) {
			e.printStackTrace();
		}

		return signs;
	}

	/**
	 * 某一天是否有签到记录
	 */
	public boolean hasSignOnDate(String date, String currentUser) {

		// Checks signServerTime by date prefix, not signDate, so only rows that have a server time
		// are counted.
		try {
			DbUtils db = MyApplication.getInstance().getDbUtils();
			// Raw SQL against the table name generated for SignModel; the date parameter gets a
			// trailing % to form a prefix match.
			Cursor cursor = db.getDatabase().rawQuery(
					"select * " + "from cn_obsaren_energon_model_SignModel " + "where currentUser=?"
							+ " and signServerTime like ?", new String[]{currentUser, date + "%"});
			if (cursor != null) {
				try {
					// Returns true as soon as a first row exists; the finally block still closes
					// the cursor.
					while (cursor.moveToNext()) {
						return true;
					}
				} finally {
					cursor.close();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}

	/**
	 * 同步考勤记录(返回后 保存 删除)
	 */
	public void syncAttendanceRecords(List<AttendanceRecord> list, String currentUser) {
		// Splits the server records into outside signs and ordinary signs, then saves both lists
		// at the end.
		DbUtils db = null;
		try {
			db = MyApplication.getInstance().getDbUtils();
			List<SignModel> signs = new ArrayList<SignModel>();
			List<OutsideSignModel> outsideSigns = new ArrayList<OutsideSignModel>();
			Gson gson = new Gson();
			for (AttendanceRecord record : list) {
				// Records whose customer id differs from the logged-in customer are skipped; a
				// null customer id throws and aborts the whole sync.
				if (record.getCustomerId().equals(CoreApp.getInstance().getLoginCustomerID())) {
					// Record type 2 becomes an OutsideSignModel, and every other type becomes a
					// SignModel with that record type.
					if (record.getRecordType() == 2) {
						//外勤签到
						OutsideSignModel sign = db.findById(OutsideSignModel.class, record.getRecordId());

						// An existing unsynced local row is completed with the server fields; if
						// the row is missing or already synced, a fresh object with the same id is
						// built and replaces it on save.
						if (sign != null && sign.getIsSync() == 0) {
							sign.setCurrentUser(currentUser);
							sign.setOutServerId(record.getRecordId());
							sign.setOutServerTime(record.getRecordTime().replace("T", " ").substring(0, 19));
							sign.setAuditResult(record.getAuditResult());
							sign.setAuditResultMessage(record.getAuditResultMessage());
							sign.setIsSync(1);
							sign.setOutState(record.getIsValid());

							if (!CollectionUtil.isEmpty(record.getImageList())) {
								sign.setImageJSON(gson.toJson(record.getImageList()));
							}

							outsideSigns.add(sign);
						} else {

							// The fresh object uses the server record id as both the local id and
							// the server id.
							sign = new OutsideSignModel();
							sign.setCurrentUser(currentUser);
							sign.setOutId(record.getRecordId());
							// outTime holds the local time of this sync, while the server's time
							// goes into outServerTime.
							sign.setOutTime(DateUtil.getCurrentTime("yyyy-MM-dd HH:mm:ss"));
							sign.setOutServerId(record.getRecordId());
							sign.setOutServerTime(record.getRecordTime().replace("T", " ").substring(0, 19));
							sign.setLat(record.getLatitude());
							sign.setLng(record.getLongitude());
							sign.setLoc(record.getAddress());
							sign.setIsSync(1);
							// The later setOutState call overwrites this value, so outState ends
							// up as the record's isValid.
							sign.setOutState(1);
							sign.setOutDate(record.getRecordTime().substring(0, 10));
							sign.setAuditResult(record.getAuditResult());
							sign.setAuditResultMessage(record.getAuditResultMessage());
							sign.setOutState(record.getIsValid());

							if (!CollectionUtil.isEmpty(record.getImageList())) {
								sign.setImageJSON(gson.toJson(record.getImageList()));
							}

							outsideSigns.add(sign);
						}
					} else {
						// The ordinary sign path follows the same rule: update an unsynced local
						// row, otherwise rebuild it from the server data.
						SignModel sign = db.findById(SignModel.class, record.getRecordId());
						if (sign != null && sign.getIsSync() == 0) {
							sign.setCurrentUser(currentUser);
							sign.setSignServerTime(record.getRecordTime().replace("T", " ").substring(0, 19));
							sign.setSignType(record.getRecordType());
							sign.setAuditResult(record.getAuditResult());
							sign.setAuditResultMessage(record.getAuditResultMessage());
							sign.setSignState(record.getIsValid());
							sign.setIsSync(1);
							signs.add(sign);
						} else {
							// signDate is the first 10 characters of the raw record time, taken
							// before the "T" is replaced.
							sign = new SignModel();
							sign.setCurrentUser(currentUser);
							sign.setSignType(record.getRecordType());
							sign.setSignId(record.getRecordId());
							sign.setSignServerId(record.getRecordId());
							sign.setSignServerTime(record.getRecordTime().replace("T", " ").substring(0, 19));
							sign.setSignDate(record.getRecordTime().substring(0, 10));
							sign.setLoc(record.getAddress());
							sign.setLat(record.getLatitude());
							sign.setLng(record.getLongitude());
							sign.setSignState(record.getIsValid());
							sign.setIsSync(1);
							sign.setAuditResult(record.getAuditResult());
							sign.setAuditResultMessage(record.getAuditResultMessage());
							// signTime is the local time of this sync, not the server time.
							sign.setSignTime(DateUtil.getCurrentTime("yyyy-MM-dd HH:mm:ss"));
							signs.add(sign);
						}
					}
				}
			}
			// Both batches are written only after the loop, so an exception on any record saves
			// neither list.
			db.saveOrUpdateAll(signs);
			db.saveOrUpdateAll(outsideSigns);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 保存外勤签到记录
	 */
	public void saveOutAttendanceRecords(List<OutAttendanceRecord> list) {
		// Keeps only records of the logged-in customer and saves them in one batch.
		DbUtils db = null;
		try {
			db = MyApplication.getInstance().getDbUtils();
			List<OutAttendanceRecord> signs = new ArrayList<OutAttendanceRecord>();
			Gson gson = new Gson();
			for (OutAttendanceRecord record : list) {
				if (record.getCustomerId().equals(CoreApp.getInstance().getLoginCustomerID())) {

					if (!CollectionUtil.isEmpty(record.getImageList())) {
						record.setImageJSON(gson.toJson(record.getImageList()));
					}
					// A timestamp error is caught per record, and the record is still saved with
					// whichever fields were already rewritten.
					try {
						record.setBeginTime(record.getBeginTime().replace("T", " ").substring(0, 19));
						// date is taken from the already reshaped beginTime, so it is
						// "yyyy-MM-dd".
						record.setDate(record.getBeginTime().substring(0, 10));
						record.setEndTime(record.getEndTime().replace("T", " ").substring(0, 19));
					} catch (Exception e) {
						e.printStackTrace();
					}
					signs.add(record);

				}
			}

			db.saveOrUpdateAll(signs);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 查找外勤签到
	 */
	public List<OutAttendanceRecord> findOutAttendance(String date, String userID) {
		DbUtils db = null;
		Selector selector = null;
		List<OutAttendanceRecord> records = null;
		try {
			db = MyApplication.getInstance().getDbUtils();
			// Filters by user and day and sorts by BeginTime descending, latest first; returns
			// null if the query throws.
			selector = Selector.from(OutAttendanceRecord.class).where("UserId", "=", userID);
			selector.and("date", "=", date).orderBy("BeginTime", true);

			records = db.findAll(selector);
		} catch (Exception e) {
			e.printStackTrace();
		}

		return records;
	}

	// ///////////////////////////////////////////////////////////////////////////////////////////
	// 未读消息
	// ///////////////////////////////////////////////////////////////////////////////////////
	public void saveUnreadMessage(UnreadMessage message) {
		DbUtils db = null;
		try {
			db = MyApplication.getInstance().getDbUtils();
			db.saveOrUpdate(message);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Deletes one unread message by primary key.
	 */
	public void deleteUnreadMessage(String id) {
		DbUtils db = null;
		try {
			db = MyApplication.getInstance().getDbUtils();
			db.deleteById(UnreadMessage.class, id);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Joins the ids of the logged-in customer's unread messages with a comma after each one, so
	 * ids "a" and "b" give "a,b,"; type -1 includes all types. Returns an empty string when
	 * nothing matches or on failure.
	 */
	public String getUnreadMessageIds(int type) {
		DbUtils db = null;
		StringBuilder builder = new StringBuilder();
		try {
			db = MyApplication.getInstance().getDbUtils();
			List<UnreadMessage> list = db.findAll(Selector.from(UnreadMessage.class).where("customerId", "=",
					CoreApp.getInstance().getLoginCustomerID()));
			for (UnreadMessage message : list) {
				if (CoreApp.getInstance().getLoginCustomerID().equalsIgnoreCase(message.getCustomerId())) {

					if (type == -1) {
						builder.append(message.getId()).append(",");
					} else {
						if (message.getType() == type) {
							builder.append(message.getId()).append(",");
						}
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return builder.toString();
	}

	/**
	 * type -1 clears the whole table regardless of customer; any other value deletes every row of
	 * that type.
	 */
	public void deleteUnreadMessages(int type) {
		DbUtils db = null;
		try {
			db = MyApplication.getInstance().getDbUtils();
			if (type == -1) {
				db.deleteAll(UnreadMessage.class);
			} else {
				db.delete(UnreadMessage.class, WhereBuilder.b("type", "=", type));
			}
		} catch (DbException e) {
			e.printStackTrace();
		}
	}

	// ///////////////////////////////
	// 草稿相关
	// //////////////////////////////////
	/**
	 * @param chatId       聊天界面的唯一id
	 * @param draftContent 草稿内容
	 */
	public void saveDraft(String chatId, String draftContent) {
		// Blank content removes the draft instead of saving an empty one.
		DbUtils db = null;
		try {
			db = MyApplication.getInstance().getDbUtils();
			if (StringUtils.isBlank(draftContent)) {
				deleteDraft(chatId);
			} else {
				String userId = MyApplication.getInstance().getUserInfo().getUserID();
				// The draft is keyed by chatId, so saving again for the same chat overwrites the
				// earlier draft.
				db.saveOrUpdate(new DraftBean(chatId, draftContent, userId));
			}
		} catch (DbException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Returns null when the chat has no draft or the lookup fails.
	 */
	public String findDraftContent(String chatId) {
		DbUtils db = null;
		try {
			db = MyApplication.getInstance().getDbUtils();
			DraftBean bean = db.findById(DraftBean.class, chatId);
			if (bean != null) {
				return bean.getDraftContent();
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Deletes the draft for one chat by primary key.
	 */
	public void deleteDraft(String chatId) {
		DbUtils db = null;
		try {
			db = MyApplication.getInstance().getDbUtils();
			db.deleteById(DraftBean.class, chatId);
		} catch (DbException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 同步聊天群
	 *
	 * @param list
	 */
	public void saveChatGroups(final List<ChatGroup> list) {
		// Saves the groups synchronously, then writes their members on a new background thread, so
		// members may not be stored yet when this method returns.
		try {
			// The whole list is logged as JSON at error level on every call.
			QixinLog.error("json list", JsonUtil.toJson(list));
			MyApplication.getInstance().getDbUtils().saveOrUpdateAll(list);
			// The thread reads the same list objects, and each group with members goes through
			// saveGroupMembers, which catches its own exceptions.
			new Thread(new Runnable() {
				@Override
				public void run() {
					if (!CollectionUtil.isEmpty(list)) {
						for (ChatGroup group : list) {
							if (!CollectionUtil.isEmpty(group.getMembers())) {
								saveGroupMembers(group.getMembers(), group.getChatGroupID());
							}
						}
					}
				}
			}).start();

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void saveGroupMembers(List<GroupMember> members, String chatGroupId) {
		DbUtils db = null;
		try {
			// Replaces a group's members: all stored members of chatGroupId are deleted, then the
			// given list is inserted.
			db = MyApplication.getInstance().getDbUtils();
			//先删除
			db.delete(GroupMember.class, WhereBuilder.b("ChatGroupID", "=", chatGroupId));
			// Each member is stamped with the group id so that findGroupMembers and isGroupMember
			// can find it.
			for (GroupMember member : members) {
				member.ChatGroupID = chatGroupId;
			}
			// saveAll inserts without the update fallback; the delete above clears earlier rows of
			// this group first.
			db.saveAll(members);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Returns null if the query throws.
	 */
	public List<GroupMember> findGroupMembers(String chatGroupId) {
		DbUtils db = null;
		List<GroupMember> members = null;
		try {
			db = MyApplication.getInstance().getDbUtils();
			members = db.findAll(Selector.from(GroupMember.class).where("ChatGroupID", "=", chatGroupId));
		} catch (Exception e) {
			e.printStackTrace();
		}
		return members;
	}

	public boolean isGroupMember(String chatGroupId, String memberId) {
		boolean result = false;
		try {
			DbUtils db = MyApplication.getInstance().getDbUtils();
			// True when at least one row matches both the group id and the member id.
			GroupMember member = db.findFirst(GroupMember.class,
					WhereBuilder.b("ChatGroupID", "=", chatGroupId).and("MemberId", "=", memberId));
			if (member != null) {
				result = true;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return result;
	}

	/**
	 * Removes only the group row; its GroupMember rows remain.
	 */
	public void deleteChatGroup(String groupId) {
		DbUtils db = null;
		try {
			db = MyApplication.getInstance().getDbUtils();
			// Deletes by the group's primary key.
			db.deleteById(ChatGroup.class, groupId);
		} catch (DbException e) {
			e.printStackTrace();
		}
	}

	public void saveChatGroup(ChatGroup group) {
		DbUtils db = null;
		try {
			db = MyApplication.getInstance().getDbUtils();
			db.saveOrUpdate(group);
		} catch (DbException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Members are not attached here, unlike the two lookups below.
	 */
	public List<ChatGroup> findAllChatGroups() {
		DbUtils db = null;
		List<ChatGroup> list = new ArrayList<ChatGroup>();
		try {
			db = MyApplication.getInstance().getDbUtils();
			// Sorted by lastUpdateTime descending, most recently updated first.
			list = db.findAll(Selector.from(ChatGroup.class).orderBy("lastUpdateTime", true));
		} catch (Exception e) {
			e.printStackTrace();
		}
		return list;
	}

	public ChatGroup findChatGroupByBindId(String bindId) {
		DbUtils db = null;
		ChatGroup chatGroup = null;
		try {
			db = MyApplication.getInstance().getDbUtils();
			// Matches on bindGroupID, then loads the group's members by its chat group id.
			chatGroup = db.findFirst(Selector.from(ChatGroup.class).where("bindGroupID", "=", bindId));
			if (chatGroup != null) {
				chatGroup.setMembers(findGroupMembers(chatGroup.getChatGroupID()));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return chatGroup;
	}

	public ChatGroup findChatGroupByChatId(String chatId) {
		DbUtils db = null;
		ChatGroup chatGroup = null;
		try {
			db = MyApplication.getInstance().getDbUtils();
			// Same as the bind-id lookup but matches on the chat group id column.
			chatGroup = db.findFirst(Selector.from(ChatGroup.class).where("chatGroupId", "=", chatId));
			if (chatGroup != null) {
				chatGroup.setMembers(findGroupMembers(chatGroup.getChatGroupID()));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return chatGroup;
	}

	//同步客户列表
	public void saveCrmCustomers(List<CrmCustomerRecord> list) {
		// Upserts the server list, then deletes every row flagged IsDelete 1, including rows just
		// saved with that flag.
		DbUtils db = null;
		try {
			db = MyApplication.getInstance().getDbUtils();
			db.saveOrUpdateAll(list);
			db.delete(CrmCustomerRecord.class, WhereBuilder.b("IsDelete", "=", 1));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	//同步商机列表
	public void saveCrmChances(List<CrmChanceRecord> list) {
		// Same upsert-then-purge order as the customer list.
		DbUtils db = null;
		try {
			db = MyApplication.getInstance().getDbUtils();
			db.saveOrUpdateAll(list);
			db.delete(CrmChanceRecord.class, WhereBuilder.b("IsDelete", "=", 1));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	//同步客户联系人列表
	public void saveCrmContacts(List<CrmContactRecord> list) {
		// Same upsert-then-purge order as the customer list.
		DbUtils db = null;
		try {
			db = MyApplication.getInstance().getDbUtils();
			db.saveOrUpdateAll(list);
			db.delete(CrmContactRecord.class, WhereBuilder.b("IsDelete", "=", 1));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	//同步功能列表

	public void saveApplications(List<ApplicationDao> applications) {
		// Same pattern, but the delete flag is compared as a boolean true.
		DbUtils db = null;
		try {
			db = MyApplication.getInstance().getDbUtils();
			db.saveOrUpdateAll(applications);
			db.delete(ApplicationDao.class, WhereBuilder.b("isDelete", "=", true));
		} catch (DbException e) {
			e.printStackTrace();
		}
	}

	//根据TimeTag找到KPI
	public Kpi findKpiByTime(String timeTag) {
		// Returns the first KPI with this TimeTag, or null when none exists or the query fails.
		DbUtils db = null;
		Kpi kpi = null;
		try {
			db = MyApplication.getInstance().getDbUtils();
			kpi = db.findFirst(Selector.from(Kpi.class).where("TimeTag", "=", timeTag));
		} catch (DbException e) {
			e.printStackTrace();
		}

		return kpi;
	}

	//找到所有KPI
	public List<Kpi> findAllKpis() {
		DbUtils db = null;
		// Never returns null: a null result or an exception leaves this list empty.
		List<Kpi> list = new ArrayList<Kpi>();
		try {
			db = MyApplication.getInstance().getDbUtils();
			List<Kpi> kpis = db.findAll(Kpi.class);
			if (kpis != null)
				list.addAll(kpis);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return list;
	}

	//保存KPI
	public void saveKpis(List<Kpi> kpis) {
		DbUtils db = null;
		// Each KPI fills its two JSON fields through its own setters before the batch save; a null
		// list throws and is caught, so nothing is saved.
		try {
			//生成JSON
			for (Kpi kpi : kpis) {
				kpi.setKpiItemListJSON();
				kpi.setKpiCommentListJSON();
			}

			db = MyApplication.getInstance().getDbUtils();
			// Inserts or updates each KPI by primary key.
			db.saveOrUpdateAll(kpis);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
