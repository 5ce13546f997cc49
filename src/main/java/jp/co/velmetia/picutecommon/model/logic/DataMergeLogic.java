/*
 * Contract with one merge operation that takes no arguments and returns nothing.
 */
package jp.co.velmetia.picutecommon.model.logic;

public interface DataMergeLogic {

    public void merge();

}
