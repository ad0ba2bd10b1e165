/*
 * Gets the data list from the handler and calls doIt once per element with one mapper of a BATCH
 * session. It then commits all the queued statements together, and closes the session even when a
 * call fails.
 */
package jes.pub.runtime.dao;

import org.apache.ibatis.session.ExecutorType;
import org.apache.ibatis.session.SqlSession;
import org.apache.ibatis.session.SqlSessionFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Repository;

/**
 * Runs a BatchHandler in one MyBatis BATCH session and commits it.
 */
@Repository
public class MybatisBatchDAO {

	@Autowired
	private SqlSessionFactory sqlSessionFactory;

	public <M, D> void execute(Class<M> mapperClass, BatchHandler<M, D> handler) {
		// With autoCommit false, nothing is committed until commit below, so an exception from
		// doIt skips it.
		SqlSession session = sqlSessionFactory.openSession(ExecutorType.BATCH, false);
		try {
			M mapper = session.getMapper(mapperClass);
			for (D data : handler.getDatas()) {
				handler.doIt(mapper, data);
			}
			session.commit();
		} finally {
			session.close();
		}
	}
}
