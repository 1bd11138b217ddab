package com.jd.o2o.lp.ui;

/**
 * Builder-style setup for RiseNumberTextView. The setters return the view so calls can be chained
 * before start().
 */
public interface RiseNumberBase {

  /**
   * 设置间隔时间
   * 
   * @param mDuration 毫秒数
   * @return riseNumberTextView
   */
  RiseNumberTextView setDuration(long mDuration);

  /**
   * 设置目标数
   * 
   * @param number 目标数
   */
  RiseNumberTextView withNumber(float number);

  /**
   * 设置目标数
   * 
   * @param number 目标数
   */
  RiseNumberTextView withNumber(int number);

  /**
   * 开始跳转
   */
  void start();

  /**
   * 监听完成事件
   *
   * @param listener 完成监听
   */
  void setOnEnd(RiseNumberTextView.EndListener listener);
}
