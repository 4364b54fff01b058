/*
 * Holds a document's display state for sync: a Page with page and step navigation fields, a
 * file-type mark, a scroll percentage and an aspect ratio. Both classes are Serializable. Each
 * toString builds its JSON object by hand, and the outer one embeds the Page's JSON under "page".
 */
package com.gardavex.whiteboardsdk.model;

import java.io.Serializable;

public class DocumentActionBean implements Serializable {
    public Page page;
    public String fileTypeMark;
    public int scale;//PPT滚动的百分比
    public double irregular;//（异形屏幕比例的宽高比）

    public void setPage(Page page) {
        this.page = page;
    }

    @Override
    public String toString() {
        // Concatenates JSON by hand. The page is inserted through its own toString, so a null page
        // gives "page":null, while a null fileTypeMark gives the quoted text "null". scale and
        // irregular go out as bare numbers.
        return "{\"page\":" + page +
                ",\"fileTypeMark\":\"" + fileTypeMark +
                "\"," + "\"scale\":" + scale+
        ",\"irregular\":"+irregular+'}';
    }

    public static class Page implements Serializable {

        /**
         * addPage, nextStep and prevStep have no setter, so callers assign them directly as public
         * fields.
         */
        public boolean nextPage;//PPT特有字段，显示下一页
        public boolean prevPage;//PPT特有字段，显示上一页
        public boolean addPage;//普通文档特有字段，显示添加页码
        public int pptstep;//PPT特有字段(当前步骤)
        public int steptotal;//PPT特有字段(总步骤数)
        public boolean nextStep;//PPT特有字段，显示下一步
        public boolean prevStep;//PPT特有字段，显示上一步
        public int currentPage;//当前页码（同步/切换）
        public int totalPage;//总页码（同步/切换）

        public void setNextPage(boolean nextPage) {
            this.nextPage = nextPage;
        }

        public void setPptstep(int pptstep) {
            this.pptstep = pptstep;
        }

        public void setSteptotal(int steptotal) {
            this.steptotal = steptotal;
        }

        public void setTotalPage(int totalPage) {
            this.totalPage = totalPage;
        }

        @Override
        public String toString() {
            // Writes all nine fields in a fixed order as bare booleans and ints, so nothing here
            // needs quoting or escaping.
            return
                    "{\"nextPage\":" + nextPage +
                    ",\"prevPage\":" + prevPage +
                    ",\"pptstep\":" + pptstep +
                    ",\"addPage\":" + addPage +
                    ",\"steptotal\":" + steptotal +
                    ",\"nextStep\":" + nextStep +
                    ",\"prevStep\":" + prevStep +
                    ",\"currentPage\":" + currentPage +
                    ",\"totalPage\":" + totalPage +
                    '}';
        }

        public void setCurrentPage(int currentPage) {
            this.currentPage = currentPage;
        }

        public void setPrevPage(boolean prevPage) {
            this.prevPage = prevPage;
        }
    }
}
