package jes.pub.runtime;

/**
 * The database kinds the SQL of the platform is written for.
 */
public enum DBType {
	oracle, db2, mysql
}
