package jes.pub.runtime.dao;

import java.util.List;

/**
 * The work of one MyBatis batch: doIt is called with the mapper for each of the datas.
 */
public abstract class BatchHandler<M, D> {

	public abstract void doIt(M mapper, D data);

	public abstract List<D> getDatas();
}
