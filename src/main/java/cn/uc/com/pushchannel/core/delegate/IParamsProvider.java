/*
 * Supplies a parameter object of type T when asked.
 */
package cn.uc.com.pushchannel.core.delegate;

public interface IParamsProvider<T> {
    T getParam();
}
