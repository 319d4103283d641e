/*
 * Reads one remembered filter from a column-to-value map. Each id getter parses a column as a
 * number, and each title getter reads the matching name column as text.
 */
package cn.pelranor.zsyl.qmdd.gfofficial;

import app.text.FormatUtils;

import java.util.Map;

/**
 * One remembered rank filter (a row of the ranking table): the id and title chosen for type,
 * project, grade, country, area, group and sex.
 */
public class RankRecord {
	/**
	 * This is the map passed in, not a copy, so later changes to it show in the getters.
	 */
	private final Map<String, String> row;

	public RankRecord(Map<String, String> row) {
		this.row = row;
	}

	private int id(String column) { return FormatUtils.parseInt(row.get(column)); }
	private String title(String column) { return FormatUtils.nullToEmpty(row.get(column)); }

	public int getTypeId() { return id("type"); }
	public String getTypeTitle() { return title("type_name"); }
	public int getProjectId() { return id("project"); }
	public String getProjectTitle() { return title("project_name"); }
	public int getLevelId() { return id("grade_id"); }
	public String getLevelTitle() { return title("grade_name"); }
	public int getCountryId() { return id("country"); }
	public String getCountryTitle() { return title("country_name"); }
	/**
	 * The area uses the province columns, the level uses the grade columns and the sex uses the
	 * gender columns.
	 */
	public int getAreaId() { return id("province"); }
	public String getAreaTitle() { return title("province_name"); }
	public int getGroupId() { return id("group_id"); }
	public String getGroupTitle() { return title("group_name"); }
	public int getSexId() { return id("gender_id"); }
	public String getSexTitle() { return title("gender_name"); }
}
