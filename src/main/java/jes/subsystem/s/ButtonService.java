/*
 * Looks up one JES_BUTTON row by sub-system id and button key, with BeanPropertyRowMapper filling
 * the Button's properties from the matching column names.
 */
package jes.subsystem.s;

import java.util.List;

import jes.pub.entity.Button;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.jdbc.core.BeanPropertyRowMapper;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.stereotype.Service;

@Service
public class ButtonService {

	@Autowired
	private JdbcTemplate jdbcTemplate;

	/**
	 * The button of a sub-system by its key, null when there is none.
	 */
	public Button getButtonByKey(String ssId, String buttonKey) {
		List<Button> buttons = jdbcTemplate.query(
				"select BUTTON_KEY, BUTTON_NAME, ICON_CLS from JES_BUTTON where SS_ID = ? and BUTTON_KEY = ?",
				new BeanPropertyRowMapper<Button>(Button.class), ssId, buttonKey);
		// When several rows match, the first one the database returns is used.
		return buttons.isEmpty() ? null : buttons.get(0);
	}
}
