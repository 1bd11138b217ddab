package com.weltetia.jdmanew.record;

import android.content.Context;

import com.weltetia.jdmanew.db.DBCore;
import com.weltetia.jdmanew.model.RecordModel;

import java.util.Vector;

/**
 * Class RecordDemons<dic> It is the demon thread for adding the records into DB
 * and checking if the reporting alarm is to be fired or not for one or more
 * dataType
 */
public class RecordDemons implements Runnable {

    /**
     * Set from another thread by stopThread and not volatile, so the loop may take a while to see
     * the change.
     */
    private boolean stopThreadFlag = false;

    // Table names
    private String[] dbNames = { "exception", "statistic"};
    private JDMaCore mCore;
    private final DBCore mDBManager;
    boolean[] emptyFlag = {false,false};
    /**
     * The Context argument is not kept.
     */
    RecordDemons(DBCore dbManager, JDMaCore core,Context mContext) {
        this.mDBManager = dbManager;
        this.mCore = core;
    }

    /**
     * Records the contents of the customized cache for the required data-types
     * and sends alarm to send the added data over network
     */
    public void run() {

        int index = 0;
        while (stopThreadFlag != true) {

            Vector<RecordModel> cacheVec = mCore
                    .getVecByType(index);
            // A null cache ends the thread, for example after destroy clears the cache list.
            if (cacheVec == null) {
                stopThreadFlag = true;
                continue;
            }
            int size = 0;
            synchronized (cacheVec) {
                size = cacheVec.size();
                if (size > 0) {
                    emptyFlag[index]=false;
                    RecordModel data = cacheVec.get(size - 1);
                    // Not an id: the table's current row count, by which DBCore.record caps the
                    // table (the row id is assigned by the database).
                    long id = mCore.getRecordNumByType(index); 
                    mDBManager.record(dbNames[index], data, id);
                    mCore.incrementRecordNum(index);
                    cacheVec.remove(size - 1);
                    mCore.judgeLimitAndSendMessage(index);
                }
            }
            
            if (size <= 0) {
                emptyFlag[index] = true;
                int i = 0;
                // Wait only when every cache was found empty
                while(i<2&&emptyFlag[i])i++;
                if(i>=2){
                synchronized (this) {
                    try {
                    	// The flags are cleared before waiting, so after waking both caches are
                    	// checked again before the next wait.
                    	clearEmptyFlag();
                        this.wait();
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    }
                }
            }
            index = (index + 1) % 2;
        }

    }
    
    private void clearEmptyFlag(){
    	for (int i = 0; i < emptyFlag.length; i++) {
    		emptyFlag[i]=false;			
		}
    }
    /**
     * Stops the record demon thread
     */
    public void stopThread() {
        stopThreadFlag = true;
    }
}
