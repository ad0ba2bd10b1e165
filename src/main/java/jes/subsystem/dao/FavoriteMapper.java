package jes.subsystem.dao;

import jes.pub.entity.Favorite;

/**
 * jes_favorite: the favorites of the users.
 */
public interface FavoriteMapper {

	int insert(Favorite record);
}
