/*
 * Plain serializable holder of paging figures that computes nothing itself, so the caller must set
 * totalPageNum, hasNext and hasPre consistently with count and pageSize.
 */
package com.jd.o2o.lp.domain;

import java.io.Serializable;

/**
 * 分页实体类
 *
 */
public class Page implements Serializable {
    private static final long serialVersionUID = 3711514977568416935L;
    public int count; // 查询出来的记录总数
    public int recordNum; // 当前页的记录数
    public int totalPageNum; // 总页数
    public int currentPage; // 当前页序号
    public int pageSize; // 每页显示的记录数
    public boolean hasNext; // 是否有下一页
    public boolean hasPre; // 是否有前一页
}
