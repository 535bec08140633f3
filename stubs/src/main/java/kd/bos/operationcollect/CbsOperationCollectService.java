/*
 * Stand-in for the platform's operation data collection: each collector reports its scenes.
 */
package kd.bos.operationcollect;

import java.util.List;

public interface CbsOperationCollectService {

    List<CollectInfo> collect();
}
