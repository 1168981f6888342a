/*
 * Holds a news list payload: NewsList carries one NewsBean per item with ids, titles, image URLs,
 * counters and link data. NewsLevel, ParentNewsId and IsDefault are typed Object, so whatever
 * reads them must cast.
 */
package cn.obsaren.npl.bean;

import java.util.List;

public class NewsListEntity {

    public List<NewsBean> NewsList;

    public static class NewsBean {
        public int rownum;
        public String NewsId;
        public String NewsTitle;
        public String NewsSubTitle;
        public String ImageUrl;
        public String ThumbnailImageUrl;
        public String NewsType;
        public String PublishTime;
        public String Intro;
        public Object NewsLevel;
        public String CollCount;
        public String PraiseCount;
        public String BrowseCount;
        public boolean IsLink;
        public String LinkUrl;
        public String ContentUrl;
        public Object ParentNewsId;
        public Object IsDefault;
    }
}
