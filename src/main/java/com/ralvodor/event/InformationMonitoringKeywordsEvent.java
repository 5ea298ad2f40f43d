package com.ralvodor.event;

import java.io.Serializable;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public class InformationMonitoringKeywordsEvent implements Serializable {
	public ArrayList<Keywords> securityKeywords;
	public ArrayList<Keywords> healthKeywords;
	public ArrayList<Keywords> fareKeywords;
	public ArrayList<Keywords> manageKeywords;
	public ArrayList<Keywords> otherKeywords;
	public int actionType;
	public ArrayList<Keywords> keywordsList;
	public int type;
	public ArrayList<Keywords> safeKeywords;
	public ArrayList<Keywords> foodKeywords;
	public ArrayList<Keywords> costKeywords;
	public ArrayList<Keywords> censureKeywords;
	public ArrayList<Keywords> customKeywords;
	public int action;
	public int eventState;
	public ArrayList<Keywords> firstCategoryKeywords;
	public ArrayList<Keywords> secondCategoryKeywords;
	public ArrayList<Keywords> fourthCategoryKeywords;
	public ArrayList<Keywords> thirdCategoryKeywords;

	public static class Keywords implements Serializable {
		public boolean selected;
		public String content;
		public String text;
		public String keyword;
		public String name;

		@Override
		public boolean equals(Object o) {
			return o instanceof Keywords && Objects.equals(keyword, ((Keywords) o).keyword);
		}

		@Override
		public int hashCode() {
			return Objects.hashCode(keyword);
		}
	}

	/** A new choice starts with empty keyword lists that the choose screen fills. */
	public InformationMonitoringKeywordsEvent() {
		safeKeywords = new ArrayList<>();
		foodKeywords = new ArrayList<>();
		costKeywords = new ArrayList<>();
		censureKeywords = new ArrayList<>();
		customKeywords = new ArrayList<>();
	}
}
