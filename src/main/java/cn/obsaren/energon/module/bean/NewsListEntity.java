/*
 * Holds a list of news items in public fields with no accessors or logic.
 */
package cn.obsaren.energon.module.bean;

import java.util.List;

/**
 * Description: 消息实体
 */
public class NewsListEntity {


    public List<NewsBean> NewsList;

    public static class NewsBean {

        public String NewsId;
        public String NewsTitle;
        public String NewsSubTitle;
        public String NewsType;
        public String Intro;
        public String ImageUrl;
        public String PublishTime;
        public boolean IsLink;
        public String LinkUrl;
        public String ContentUrl;
        /**
         * Counts are kept as strings.
         */
        public String PraiseCount;
        public String CollCount;
        public String BrowseCount;
        public int rownum;
        /**
         * Typed Object, as are NewsLevel and ParentNewsId, so any value shape is accepted rather
         * than a fixed type.
         */
        public Object IsDefault;
        public Object NewsLevel;
        public Object ParentNewsId;
        public String ThumbnailImageUrl;
    }
}
