/*
 * Groups fixed string constants: one permission id and seven six-digit codes from 200000 to
 * 200006. The class only declares them and has no methods.
 */
package com.norvario.wbj.app;

public class PermissionCode {
	
	public final static String LogisticsPermissionId="e21cd8036ef875e966481a6b3d740eba";
	
	public final static String LogisticsCode="200000";//异地物流  
	public final static String LogisticsSettingCode="200001";//物流设置
	public final static String BillSearchCode="200002";//运单查询
	public final static String BillCode="200003";//查看运单
	public final static String LogisticsManageCode="200004";//物流管理
	public final static String LogisticsProfitCode="200005";//物流损益
	public final static String BillSignCode="200006";//运单签收

}
