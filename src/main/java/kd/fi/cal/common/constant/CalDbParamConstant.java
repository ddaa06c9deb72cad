/*
 * Numbers of cal_dbparam rows; the tests turn daily sorting off through DAILY_SORT and set the
 * fee-share lock mode and batch size through the next two.
 */
package kd.fi.cal.common.constant;

public class CalDbParamConstant {
	public static final String DAILY_SORT = "dailysort";
	public static final String NEW_FEESHARE_USE_DBLOCK = "newfeeshare_usedblock";
	public static final String NEW_FEESHARE_BATCHSIZE = "newfeeshare_batchsize";
	public static final String NEW_FEESHARE_REDISLOCK_EXPIRETIME = "newfeeshare_redislock_expiretime";
}
