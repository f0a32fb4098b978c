/*
 * Lazily created shared Timer that keeps at most one pending task per name in a static map.
 * startTimer cancels and replaces any task already stored under a name before it schedules the new
 * one. cancelTimer cancels a named task and removes it. Scheduling always uses the static
 * instance, so getInstance must run before startTimer.
 */
package com.quavador.common;

import app.recorder.Strings;

import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

/**
 * AITimer
 * <br> { 定时器。 }
 *
 */
public class AITimer extends Timer {

    public volatile static AITimer instance = null;
    // key:task name ; value ：timertask
    public static Map<String,TimerTask> tasks = new HashMap<>();

    public AITimer(String name) {
        super(name);
    }

    public static Timer getInstance(){
        if (instance == null){
            synchronized(AITimer.class){
                if (instance == null){
                    // The volatile field and the second null check under the lock make sure only
                    // one instance is created when threads race.
                    instance = new AITimer(Strings.resolve("AITimer"));
                }
            }
        }
        return instance;
    }

    public void cancelTimer(String currentTaskName) {
        TimerTask task = tasks.get(currentTaskName);
        if (task != null) {
            task.cancel();
            tasks.remove(currentTaskName);
        }
    }

    public void startTimer(TimerTask task, String taskName, int delay) {
        TimerTask t = tasks.get(taskName);
        if (t != null) {
            t.cancel();
            tasks.remove(taskName);
        }
        tasks.put(taskName,task);
        try {
            instance.schedule(task,delay);
        } catch(IllegalStateException e){
            // If schedule throws, for example because the task was already scheduled, the task
            // still stays in the map under its name.
            e.printStackTrace();
        }
    }
}
