/*
 * Flattens a task list for display. Each merged group is replaced by its members in order, and the
 * members are tagged so that the first carries the group's bonus, total and remarks and the last
 * is marked as the bottom. Tasks without members pass through, flagged as not merged. Every output
 * task gets isSplitData true, and the input tasks are changed in place rather than copied.
 */
package com.jd.o2o.lp.domain;

import cn.zenrorio.saf.utils.Lists;

import java.util.ArrayList;
import java.util.List;

/**
 * 合单转换为订单
 *
 */
public class CombineToOrder {

   /**
    * Returns an empty list for null or empty input. Example: a holder with three members yields
    * member 0 (title, with bonus, total and remarks), member 1 (neither title nor bottom) and
    * member 2 (bottom), all with justHasOne false.
    */
   public static ArrayList<AlreadyTaskResponse.Task> combineToOrders(List<AlreadyTaskResponse.Task> ordersList){
       ArrayList<AlreadyTaskResponse.Task> orders = new ArrayList<AlreadyTaskResponse.Task>();
       if(Lists.isNoBlank(ordersList)){
           int i = 0;
           while (i < ordersList.size()) {
               int k = 0;
               // Only a non-empty combiList makes the task a group; otherwise it goes to the plain
               // branch.
               if (Lists.isNoBlank(ordersList.get(i).combiList) && ordersList.get(i).combiList.size() > 0) {
                   int combineTotal = ordersList.get(i).combiTotal;
                   String bonus = ordersList.get(i).bonus;
                   k = ordersList.get(i).combiList.size();
                   int j = 0;
                   while (j < k) {
                     AlreadyTaskResponse.Task task = ordersList.get(i).combiList.get(j);
                       // Single-member group: that member is both title and not bottom, with
                       // justHasOne true.
                       if (k == 1) {
                           //转为一单
                           task.setCombineBottom(false);
                           task.setCombineTitle(true);
                           task.setJustHasOne(true);
                           task.setCombineBonus(bonus);
                           // Assigns the holder's list reference, so holder and member share it.
                           task.setRemarkList(ordersList.get(i).remarkList);
                           task.setCombiTotal(combineTotal);
                       } else {
                           if (j == 0) {
                               //第一单
                               task.setCombineTitle(true);
                               task.setCombineBottom(false);
                               task.setCombineBonus(bonus);
                               task.setRemarkList(ordersList.get(i).remarkList);
                              task.setCombiTotal(combineTotal);
                           } else if (j == k - 1) {
                               //最后一单
                               task.setCombineBottom(true);
                               task.setCombineTitle(false);
                           } else {
                               //合单中间部分
                               task.setCombineTitle(false);
                               task.setCombineBottom(false);
                           }
                           task.setJustHasOne(false);
                       }

                       // Applied to every member of every group.
                       task.setCombineOrder(true);
                       //设置拆分标记
                       task.setSplitData(true);
                       orders.add(task);
                       j++;
                   }
               } else {
                   // Plain task: marked as not merged and as split, then added unchanged.
                   ordersList.get(i).setCombineOrder(false);
                   ordersList.get(i).setSplitData(true);
                   orders.add(ordersList.get(i));
               }
               i++;
           }
       }


       return orders;
   }
}
