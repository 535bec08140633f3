/*
 * Reports this instance's microservice setup for operations collection: collect returns one record
 * under the MService scene whose data map holds whether the app is split plus the configured
 * discovery, booter and RPC types. Every value is stored as a string under a fixed key.
 */
package kd.bos.mservice.operationcollect;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.instance.Instance;
import kd.bos.mservice.config.MserviceAssemblyConfig;
import kd.bos.operationcollect.CbsOperationCollectService;
import kd.bos.operationcollect.CollectInfo;

/**
 * 运维采集接口实现类，采集RPC启动器，注册中心等信息
 */
public class MServiceOperationCollect implements CbsOperationCollectService {

	// 采集的业务场景名称
	public static final String MSERVICE_BS = "MService";

	@Override
	public List<CollectInfo> collect() {
		// A new list holding exactly one record is built on each call.
		List<CollectInfo> collectInfoList = new ArrayList<>(2);
		CollectInfo collectInfo = new CollectInfo();
		// 采集的业务场景的名称
		collectInfo.setBusinessScene(MSERVICE_BS);

		// 实际采集数据
		Map<String, String> collectDataMap = new HashMap<>(2);
		// 装填采集的数据
		addCollectionData(collectDataMap);

		collectInfo.setData(collectDataMap);
		collectInfoList.add(collectInfo);

		return collectInfoList;
	}

	/**
	 * Instance.isAppSplit becomes "true" or "false" through String.valueOf; the three type values
	 * are stored as the config returns them.
	 */
	private void addCollectionData(Map<String, String> collectDataMap) {
		// 采集拆分
		collectDataMap.put("MserviceAppsplit", String.valueOf(Instance.isAppSplit()));
		// 注册中心
		collectDataMap.put("MserviceDiscoveryType", MserviceAssemblyConfig.getMserviceDiscoveryType());
		// 服务的启动器
		collectDataMap.put("MserviceBooterType", MserviceAssemblyConfig.getMserviceBooterType());
		// rpc类型
		collectDataMap.put("MserviceRpcType", MserviceAssemblyConfig.getMserviceRpcType());
	}
}
