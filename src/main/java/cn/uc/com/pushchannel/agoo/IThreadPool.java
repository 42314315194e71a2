/*
 * Minimal executor hook through which AgooAssistant runs its registration tasks.
 */
package cn.uc.com.pushchannel.agoo;

/**
 * 线程池
 */
public interface IThreadPool {
    void execute(Runnable runnable);
}
