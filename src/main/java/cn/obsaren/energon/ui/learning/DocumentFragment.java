/*
 * Lists a group's project documents in a pull-to-refresh list, lets the user delete one, and opens
 * a tapped document from local storage or starts or cancels its download. Loading and deleting
 * both go through the NetTask pair: startThread with code 1 (load) or 0 (delete) leads to run, and
 * the JSON string run returns arrives in handleAction under the same code. The fragment and its
 * adapter share one documents list, so handleAction edits that list in place and then notifies the
 * adapter. Downloaded files are found through DownloadFileEntity records keyed by the file URL,
 * which onItemClick and startOrPauseDownload build the same way.
 */
package cn.obsaren.energon.ui.learning;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.obsaren.energon.api.FileRequest;
import cn.obsaren.energon.R;
import cn.obsaren.energon.api.ProjectDocumentRequests;
import cn.obsaren.energon.global.MyApplication;
import cn.obsaren.energon.model.DownloadFileEntity;
import cn.obsaren.energon.model.ProjectDocument;
import cn.obsaren.energon.ui.base.BaseFragment;

import com.talvevo.lib.task.NetTask;
import com.talvevo.lib.util.CollectionUtil;
import com.talvevo.lib.util.JsonUtil;
import com.talvevo.lib.util.StorageUtils;
import com.talvevo.lib.util.StringUtils;
import com.talvevo.lib.util.UiHelper;
import com.talvevo.lib.widget.pulltorefrsh.PullToRefreshBase;
import com.talvevo.lib.widget.pulltorefrsh.PullToRefreshListView;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.exception.DbException;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 资料
 */

public class DocumentFragment extends BaseFragment implements NetTask {
    private PullToRefreshListView listView;
    private DocumentAdapter adapter;
    private CourseAndDocumentActivity activity;
    /**
     * Shared with DocumentAdapter by reference; it is only cleared, refilled or shrunk, never
     * reassigned, so the adapter always sees the current rows.
     */
    private List<ProjectDocument> documents = new ArrayList<ProjectDocument>();
    private ProjectDocumentRequests documentService;
    DbUtils dbUtils;
    private List<File> pendingFiles;
    /**
     * Set by a row's delete button just before task 0 starts; run sends its id to the server, and
     * on success handleAction removes this same object from documents.
     */
    private ProjectDocument selectedDocument;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host must be a CourseAndDocumentActivity, or this cast throws ClassCastException;
        // the group id used for loading comes from it.
        activity = (CourseAndDocumentActivity) context;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_document;
    }

    @Override
    protected void initData() {
        // Database handle that onItemClick later uses to look up downloaded files.
        dbUtils = MyApplication.getInstance().getDbUtils();
    }

    @Override
    protected void initView(View root) {
        listView = (PullToRefreshListView) root.findViewById(R.id.listView);
        TextView emptyView = (TextView) root.findViewById(R.id.emptyView);
        listView.setEmptyView(emptyView);
        bindListeners();
    }

    @Override
    protected void afterViewInit() {
        adapter = new DocumentAdapter(activity,documents);
        listView.setAdapter(adapter);
        // Without a group id there is nothing to query, so the list stays empty and shows
        // emptyView.
        if(!StringUtils.isBlank(activity.getGroupId())){//群组ID不为空
            startThread(this,1);
        }
    }

    private void bindListeners() {
        listView.setOnRefreshListener(refreshListener);
        listView.setOnItemClickListener(itemClickListener);
    }

    private PullToRefreshBase.OnRefreshListener<ListView> refreshListener = new PullToRefreshBase.OnRefreshListener<ListView>() {

        @Override
        public void onRefresh(PullToRefreshBase<ListView> refreshView) {
            // Pull-to-refresh runs the load task (code 1) again; handleAction clears the refresh
            // indicator when the reply comes back.
            startThread(DocumentFragment.this, 1,false);
        }
    };

    /**
     * 点击下载相应文件
     */
    private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // The id is read instead of the raw position because DocumentAdapter returns each
            // row's index as its id, which gives the index into documents.
            int pos = (int) parent.getItemIdAtPosition(position);
            ProjectDocument data = documents.get(pos);

            if(pendingFiles == null){
                pendingFiles = new ArrayList<File>();
            }

            List<DownloadFileEntity> fileList=null;
            try {
                String result = FileRequest.fileHost + "/v1/file/"+data.getFileId();
                // An id that already starts with "http" is used as the URL; otherwise an id such
                // as "abc" becomes FileRequest.fileHost + "/v1/file/abc". This must match the URL
                // startOrPauseDownload stores, or the lookup will never find the record.
                String fileUrl = data.getFileId().startsWith("http")?data.getFileId():result;
                // A DbException leaves fileList null, which the check below treats like a missing
                // record, so a download starts.
                fileList = dbUtils.findAll(Selector.from(DownloadFileEntity.class).where("url","=",fileUrl));
            } catch (DbException e) {
                e.printStackTrace();
            }

            //判断本地是否有这个文件，有则直接打开，无则去下载
            if(CollectionUtil.isEmpty(fileList)){
                startOrPauseDownload(data);
            }else{
                // Only the first matching record is used.
                DownloadFileEntity download = fileList.get(0);

                // A blank local path means the file was never saved, so another download is
                // started.
                if(StringUtils.isBlank(download.getLocalPath()))
                    startOrPauseDownload(data);
                else{
                    File file = new File(download.getLocalPath());
                    if(!file.exists()){
                        //下载到本地的文件已经不存在了，需要重新下载
                        startOrPauseDownload(data);
                    }else
                    openFile(file);
                }
            }

        }
    };


    private final class DocumentAdapter extends BaseAdapter {
        private LayoutInflater inflater;
        private List<ProjectDocument> documents;

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public Object getItem(int position) {
            return getDocument(position);
        }

        /**
         * Keeps the caller's list itself, so changes DocumentFragment makes show up after
         * notifyDataSetChanged.
         */
        public DocumentAdapter( Context context, List<ProjectDocument> documents) {
            inflater = LayoutInflater.from(context);
            this.documents = documents;
        }

        @Override
        public int getCount() {
            return documents.size();
        }

        public ProjectDocument getDocument(int i) {
            return documents.get(i);
        }

        @Override
        public View getView(int position, View view, ViewGroup parent) {

            ViewHolder holder;

            if(view == null){
                holder = new ViewHolder();
                view = inflater.inflate(R.layout.item_myfile,parent,false);
                holder.icon = (ImageView)view.findViewById(R.id.iv_fileIcon);
                holder.nameView = (TextView)view.findViewById(R.id.tv_fileName);
                holder.descView = (TextView)view.findViewById(R.id.tv_fileDesc);
                holder.deleteButton = (ImageView)view.findViewById(R.id.iv_delete);
                view.setTag(holder);
            }else{
                holder = (ViewHolder)view.getTag();
            }

            holder.deleteButton.setVisibility(View.VISIBLE);

            final ProjectDocument document = getDocument(position);

            String name = document.getName();

            // The icon is picked by a case-sensitive suffix match on the name: "a.docx" gets the
            // Word icon, while "A.DOCX" falls through to the unknown-file icon.
            if(name.endsWith("doc")||name.endsWith("docx")){
                holder.icon.setImageResource(R.drawable.word_icon);
            }else if(name.endsWith("xls")||name.endsWith("xlsx")){
                holder.icon.setImageResource(R.drawable.excel_icon);
            }else if(name.endsWith("ppt")||name.endsWith("pptx")){
                holder.icon.setImageResource(R.drawable.ppt_icon);
            }else if(name.endsWith("pdf")){
                holder.icon.setImageResource(R.drawable.pdf_icon);
            }else{
                holder.icon.setImageResource(R.drawable.unkown_file_icon);
            }

            holder.nameView.setText(name);

            String update = document.getCreateTime();

            if(!StringUtils.isBlank(update)){
                holder.descView.setVisibility(View.VISIBLE);
                // Only the text before the first "T" is shown, so an ISO-style timestamp is cut to
                // its date part; a value with no "T" is shown whole.
                holder.descView.setText(String.format("更新时间：%s",update.split("T")[0]));
            }else{
                holder.descView.setVisibility(View.GONE);
            }

            // The listener is set again on every bind, so a recycled row deletes the document it
            // now shows, not the one it was first inflated for.
            holder.deleteButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    selectedDocument = document;
                    startThread(DocumentFragment.this,0);
                }
            });

            return view;
        }

        private final class ViewHolder{
            ImageView icon,deleteButton;
            TextView nameView,descView;
        }
    }

    @Override
    public String run(int which) {
        String data = null;
        // The request helper is fetched on the first task run and reused afterwards.
        if(documentService == null){
            documentService = ProjectDocumentRequests.getInstance();
        }

        switch(which){
            case 0://删除文档
                // With no document selected, nothing is sent and data stays null.
                if(selectedDocument != null)
                    data = documentService.deleteProjectDocument(selectedDocument.getDocumentId());
                break;
            case 1:
                data = documentService.queryProjectDocument(activity.getGroupId());
                break;
        }
        return data;
    }

    @Override
    public void handleAction(Message msg) {
        // The indicator is stopped first, so it ends whether the reply is a failure, a rejection
        // or a success.
        listView.onRefreshComplete();
        String data = (String)msg.obj;
        try{
            JSONObject json = new JSONObject(data);
            // When IsSuccess is false, the server's Message is shown and the list is left
            // unchanged.
            if(!json.getBoolean("IsSuccess")){
                UiHelper.showShortToast(activity, json.getString("Message"));
            }else{
                switch(msg.what){
                    case 0:
                        // Removes the document that was stored when its delete button was pressed.
                        documents.remove(selectedDocument);
                        adapter.notifyDataSetChanged();
                        break;
                    case 1:
                        // The new rows come from Data.ProjectDocumentList, and documents is
                        // refilled in place because the adapter holds the same list object.
                        List<ProjectDocument> temp = JsonUtil.parseList(json.getJSONObject("Data").getString("ProjectDocumentList"), ProjectDocument.class);
                        documents.clear();
                        documents.addAll(temp);
                        adapter.notifyDataSetChanged();
                        break;
                }
            }
        }catch(JSONException e){
            e.printStackTrace();
            // A missing key or a malformed body ends here with a generic toast.
            UiHelper.showShortToast(activity, "数据异常");
        }
    }

    /**
     * Lets other code stop the pull indicator; the null check covers calls made before initView
     * has run.
     */
    public void finishRefresh() {
        if (listView != null) {
            listView.onRefreshComplete();
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared so the fragment does not keep a reference to the activity after detaching.
        activity = null;
    }

    /**
     * 打开已下载到本地的资料
     */
    private void openFile(File file) {
        if(!file.exists()){
            UiHelper.showShortToast(activity, "文件已不存在");
        }else{
            // Matching uses the lowercased absolute path, so "REPORT.PDF" opens as
            // application/pdf.
            String name = file.getAbsolutePath().toLowerCase();
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            Uri uri = Uri.fromFile(file);

            try {
                if(name.endsWith("doc")||name.endsWith("docx")){
                    intent.setDataAndType(uri,"application/msword");
                    startActivity(intent);
                }else if(name.endsWith("xls")||name.endsWith("xlsx")){
                    intent.setDataAndType(uri,"application/vnd.ms-excel");
                    startActivity(intent);
                }else if(name.endsWith("ppt")||name.endsWith("pptx")){
                    intent.setDataAndType(uri,"application/vnd.ms-powerpoint");
                    startActivity(intent);
                }else if(name.endsWith("pdf")){
                    intent.setDataAndType(uri,"application/pdf");
                    startActivity(intent);
                }else if(name.endsWith("mp4")){
                    intent.setDataAndType(uri,"video/*");
                    intent.putExtra("oneshot", 0);
                    intent.putExtra("configchange", 0);
                    startActivity(intent);
                }else{
                    UiHelper.showShortToast(activity, "不支持的文件类型");
                }
            } catch (ActivityNotFoundException e) {
                UiHelper.showShortToast(activity, "没有可以打开此文件的应用");
            }
        }
    }

    /**
     * Toggles the download for a document: if a download is already running for its URL it is
     * cancelled; otherwise a new one is queued under the document's name, but only when external
     * storage is mounted.
     */
    private void startOrPauseDownload(ProjectDocument data) {

        // Only the URL is filled in before the entity is checked, cancelled or queued.
        DownloadFileEntity entity = new DownloadFileEntity();

        String result = FileRequest.fileHost + "/v1/file/"+data.getFileId();
        String fileUrl = data.getFileId().startsWith("http")?data.getFileId():result;

        entity.setUrl(fileUrl);

        if (MyApplication.getInstance().isDownloading(entity)) {
            UiHelper.showLongToast(activity, "暂停下载");
            MyApplication.getInstance().cancelDownload(entity);
        } else {
            // 判断SD卡状态
            if (StorageUtils.isExternalStorageMounted()) {
                UiHelper.showLongToast(activity, "下载开始");
                MyApplication.getInstance().queueDownload(data.getName(),entity);
            } else {
                UiHelper.showLongToast(activity, "SD卡未装载，请检查后再试");
            }
        }
    }
}
