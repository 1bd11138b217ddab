/*
 * ORM table row for a custom signature image saved locally for one delivery task, with a flag that
 * shows whether it has been uploaded. Rows are built with the three-argument constructor, which
 * stamps the creation time, and are looked up or deleted by task number. selectOneNoneUpload picks
 * the next row that is still waiting to be uploaded.
 */
package com.jd.o2o.lp.domain.db;

import cn.zenrorio.saf.orm.DBDomain;
import cn.zenrorio.saf.orm.annotation.Column;
import cn.zenrorio.saf.orm.annotation.Table;
import cn.zenrorio.saf.utils.Lists;
import cn.zenrorio.saf.utils.StringUtils;

import java.util.List;

/**
 * 自建签收章数据库字段
 *
 */
@Table(name = "custom_sign_recode")
public class CustomSignRecode extends DBDomain {
    @Column(name = "task_id", length = 24, notNull = true)
    public String taskId;
    @Column(name = "task_no", length = 24, notNull = true)
    public String taskNo;
    @Column(name = "local_path", length = 256, notNull = true)
    public String localPath;
    @Column(name = "is_upload", length = 4, notNull = true)
    public boolean isUpload = false;
    @Column(name = "create_time", length = 50, notNull = true)
    public long createTime;

    /**
     * The upload flag starts false, and createTime is set to the current epoch time in
     * milliseconds.
     */
    public CustomSignRecode(final String taskId, final String taskNo, final String localPath) {
        this.taskId = taskId;
        this.taskNo = taskNo;
        this.localPath = localPath;
        this.createTime = System.currentTimeMillis();
    }

    /**
     * Empty instance on which the query methods can be called.
     */
    public CustomSignRecode() {
    }

    /**
     * 通过订单号 查询签章 路径
     */
    public CustomSignRecode selectByTaskNo(final String taskNo) {
        // A blank task number returns null without running a query; when several rows match, only
        // the first is returned.
        if (!StringUtils.isBlank(taskNo)) {
            List<CustomSignRecode> recodeList = executeQuery("select * from custom_sign_recode where task_no = ?", taskNo);
            if (Lists.isNoBlank(recodeList)) {
                return recodeList.get(0);
            }
        }
        return null;
    }

    /**
     * 通过订单号删除 签章 路径
     */
    public boolean deleteByTaskNo(final String taskNo) {
        // Returns true for any non-blank number, whether or not a row matched; false means that no
        // query ran.
        if (!StringUtils.isBlank(taskNo)) {
            executeQuery("delete from custom_sign_recode where task_no = ?", taskNo);
            return true;
        }
        return false;
    }

    /**
     * 查找一个 没有上传的 签章
     */
    public CustomSignRecode selectOneNoneUpload() {
        // When Lists.isNoBlank rejects the result, null is returned.
        List<CustomSignRecode> recodeList = executeQuery("select * from custom_sign_recode where is_upload = false limit 1");
        return Lists.isNoBlank(recodeList) ? recodeList.get(0) : null;
    }
}
