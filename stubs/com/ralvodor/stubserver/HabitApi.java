/*
 * Part of the API server stand-in (see StubServer): the good-habit endpoints (teacher/habit/...).
 * The server keeps a catalogue of habit templates (it starts empty; StubServer.addHabitTemplate fills it, as the
 * server's staff would); a class (a check-in's kindergarten and class) starts a habit
 * task with its first published check-in, and every list, ranking, statistic and report is counted from the
 * check-ins stored here. Answers carry errcode/errmsg beside the fields the app's habit beans read.
 */
package com.ralvodor.stubserver;

import static com.ralvodor.stubserver.Api.error;
import static com.ralvodor.stubserver.Api.ok;

import com.ralvodor.stubserver.ServerStore.Account;
import com.ralvodor.stubserver.ServerStore.Checkin;
import com.ralvodor.stubserver.ServerStore.Kindergarten;
import com.ralvodor.stubserver.ServerStore.SchoolClass;
import com.ralvodor.stubserver.StubServer.Handler;
import com.ralvodor.stubserver.StubServer.Request;

import java.time.DayOfWeek;
import java.time.Instant;
import java.time.LocalDate;
import java.time.ZoneId;
import java.time.temporal.TemporalAdjusters;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;

class HabitApi {

	private static final int PAGE_SIZE = 10;

	/** A habit the server offers every class. */
	static class Template {
		int id;
		String name;
		String color;
		String icon;
		String banner;
		String descUrl;
		String publishText;
	}

	/** A class's running habit: started by its first check-in. */
	static class Task {
		int id;
		int templateId;
		int kindergartenId;
		int classId;
	}

	/** One published check-in of a member for a task. */
	static class Record {
		int taskId;
		int accountId;
		String content;
		LocalDate day;
	}

	private final ServerStore store;
	final List<Template> templates = new ArrayList<>();
	final List<Task> tasks = new ArrayList<>();
	final List<Record> records = new ArrayList<>();

	HabitApi(ServerStore store) {
		this.store = store;
	}

	void addTemplate(String name, String color) {
		Template template = new Template();
		template.id = store.newId();
		template.name = name;
		template.color = color;
		template.icon = "";
		template.banner = "";
		template.descUrl = "";
		template.publishText = name;
		templates.add(template);
	}

	void register(Map<String, Handler> handlers) {
		handlers.put("teacher/habit/list", this::list);
		handlers.put("teacher/habit/publish", this::publish);
		handlers.put("teacher/habit/taskInfo", this::taskInfo);
		handlers.put("teacher/habit/pastRecord", this::pastRecord);
		handlers.put("teacher/habit/recordDetail", this::recordDetail);
		handlers.put("teacher/habit/report", this::classReport);
		handlers.put("teacher/habit/info", this::centre);
		handlers.put("teacher/habit/rank", this::rank);
		handlers.put("teacher/habit/stat", this::stat);
		handlers.put("habit/page", this::habitPage);
		// The live programmes too (the one registration line in StubServer covers both).
		new LiveApi(store).register(handlers);
	}

	// ---- a class's habits

	private Object list(Request r) {
		Checkin checkin = checkin(r);
		if (checkin == null) {
			return error(Api.ERR_PARAM, "班级不存在");
		}
		List<Map<String, Object>> list = new ArrayList<>();
		for (Template template : templates) {
			Task task = task(template.id, checkin.kindergartenId, checkin.classId);
			Map<String, Object> habit = templateMap(template);
			habit.put("publish_text", template.publishText);
			habit.put("status", task == null ? 0 : 1);
			habit.put("taskid", task == null ? "" : String.valueOf(task.id));
			habit.put("count", String.valueOf(task == null ? 0 : recordsOf(task).size()));
			list.add(habit);
		}
		Map<String, Object> reply = ok();
		reply.put("list", list);
		return reply;
	}

	private synchronized Object publish(Request r) {
		Account account = store.signedIn(r);
		Checkin checkin = checkin(r);
		Template template = template(r.param("templateid"));
		if (checkin == null || template == null) {
			return error(Api.ERR_PARAM, "习惯不存在");
		}
		if (r.param("content").isEmpty()) {
			return error(Api.ERR_PARAM, "请填写打卡内容");
		}
		Task task = task(template.id, checkin.kindergartenId, checkin.classId);
		if (task == null) {
			task = new Task();
			task.id = store.newId();
			task.templateId = template.id;
			task.kindergartenId = checkin.kindergartenId;
			task.classId = checkin.classId;
			tasks.add(task);
		}
		Record record = new Record();
		record.taskId = task.id;
		record.accountId = account.id;
		record.content = r.param("content");
		record.day = today();
		records.add(record);
		Map<String, Object> reply = ok();
		reply.put("taskid", String.valueOf(task.id));
		reply.put("delta", "");
		return reply;
	}

	/** Who of the class kept the habit yesterday, and who did not. */
	private Object taskInfo(Request r) {
		Checkin checkin = checkin(r);
		Task task = taskById(r.param("taskid"));
		if (checkin == null || task == null) {
			return error(Api.ERR_PARAM, "习惯不存在");
		}
		LocalDate yesterday = today().minusDays(1);
		List<Map<String, Object>> done = new ArrayList<>();
		List<Map<String, Object>> fail = new ArrayList<>();
		for (Checkin member : members(task.kindergartenId, task.classId)) {
			int count = 0;
			boolean keptYesterday = false;
			for (Record record : recordsOf(task)) {
				if (record.accountId == member.accountId) {
					count++;
					keptYesterday |= record.day.equals(yesterday);
				}
			}
			Map<String, Object> baby = person(member.accountId);
			baby.put("count", String.valueOf(count));
			(keptYesterday ? done : fail).add(baby);
		}
		Map<String, Object> reply = ok();
		reply.put("done", done);
		reply.put("fail", fail);
		return reply;
	}

	/** The task's past weeks, newest first, each a report. */
	private Object pastRecord(Request r) {
		Checkin checkin = checkin(r);
		Template template = template(r.param("templateid"));
		if (checkin == null || template == null) {
			return error(Api.ERR_PARAM, "习惯不存在");
		}
		Task task = task(template.id, checkin.kindergartenId, checkin.classId);
		List<Map<String, Object>> list = new ArrayList<>();
		if (task != null) {
			for (LocalDate week : page(weeksOf(recordsOf(task)), r.intParam("page", 1))) {
				Map<String, Object> record = new LinkedHashMap<>();
				record.put("title", template.name + " " + week + " ~ " + week.plusDays(6));
				record.put("taskid", String.valueOf(task.id));
				record.put("reportid", task.id + "-" + week);
				list.add(record);
			}
		}
		Map<String, Object> reply = ok();
		reply.put("records", list);
		return reply;
	}

	/** One week's report of a task: the members ranked by how many check-ins they published. */
	private Object recordDetail(Request r) {
		String[] id = r.param("reportid").split("-", 2);
		Task task = id.length == 2 ? taskById(id[0]) : null;
		LocalDate week;
		try {
			week = id.length == 2 ? LocalDate.parse(id[1]) : null;
		} catch (RuntimeException e) {
			week = null;
		}
		if (task == null || week == null) {
			return error(Api.ERR_PARAM, "报告不存在");
		}
		List<Map<String, Object>> ranks = new ArrayList<>();
		for (Checkin member : members(task.kindergartenId, task.classId)) {
			int count = 0;
			for (Record record : recordsOf(task)) {
				if (record.accountId == member.accountId && weekOf(record.day).equals(week)) {
					count++;
				}
			}
			if (count > 0) {
				Map<String, Object> rank = person(member.accountId);
				rank.put("done_count", String.valueOf(count));
				rank.put("medal", "");
				ranks.add(rank);
			}
		}
		ranks.sort((a, b) -> Integer.parseInt((String) b.get("done_count")) - Integer.parseInt((String) a.get("done_count")));
		Map<String, Object> reply = ok();
		reply.put("title", template(String.valueOf(task.templateId)).name + " " + week + " ~ " + week.plusDays(6));
		reply.put("tip", ranks.size() + "人参与");
		reply.put("medals", new ArrayList<String>());
		reply.put("ranks", ranks);
		return reply;
	}

	/** A class's weeks with check-ins, newest first. */
	private Object classReport(Request r) {
		Checkin checkin = checkin(r);
		if (checkin == null) {
			return error(Api.ERR_PARAM, "班级不存在");
		}
		List<Record> classRecords = new ArrayList<>();
		for (Task task : tasks) {
			if (task.kindergartenId == checkin.kindergartenId && task.classId == checkin.classId) {
				classRecords.addAll(recordsOf(task));
			}
		}
		Kindergarten kindergarten = store.kindergartens.get(checkin.kindergartenId);
		SchoolClass schoolClass = store.classes.get(checkin.classId);
		int all = members(checkin.kindergartenId, checkin.classId).size();
		List<Map<String, Object>> list = new ArrayList<>();
		for (LocalDate week : page(weeksOf(classRecords), r.intParam("page", 1))) {
			TreeSet<Integer> joined = new TreeSet<>();
			TreeSet<Integer> templatesDone = new TreeSet<>();
			int done = 0;
			for (Record record : classRecords) {
				if (weekOf(record.day).equals(week)) {
					joined.add(record.accountId);
					templatesDone.add(taskById(String.valueOf(record.taskId)).templateId);
					done++;
				}
			}
			Map<String, Object> classInfo = new LinkedHashMap<>();
			classInfo.put("kindergartenname", kindergarten == null ? "" : kindergarten.name);
			classInfo.put("classname", schoolClass == null ? "" : schoolClass.name);
			List<Map<String, Object>> babys = new ArrayList<>();
			for (int accountId : joined) {
				Map<String, Object> baby = new LinkedHashMap<>();
				baby.put("photo", person(accountId).get("photo"));
				babys.add(baby);
			}
			Map<String, Object> report = new LinkedHashMap<>();
			report.put("classInfo", classInfo);
			report.put("done_count", String.valueOf(done));
			report.put("month_week", week + " ~ " + week.plusDays(6));
			report.put("all_count", all);
			report.put("join_count", joined.size());
			report.put("tasks", icons(templatesDone));
			report.put("babys", babys);
			list.add(report);
		}
		Map<String, Object> reply = ok();
		reply.put("list", list);
		return reply;
	}

	// ---- a kindergarten's habits

	/** The habit centre: each habit with the number of groups running it, and this week's finished groups. */
	private Object centre(Request r) {
		int kindergartenId = r.intParam("kindergartenid", 0);
		if (!store.kindergartens.containsKey(kindergartenId)) {
			return error(Api.ERR_PARAM, "幼儿园不存在");
		}
		List<Map<String, Object>> list = new ArrayList<>();
		for (Template template : templates) {
			int running = 0;
			for (Task task : tasks) {
				if (task.templateId == template.id && task.kindergartenId == kindergartenId) {
					running++;
				}
			}
			Map<String, Object> habit = templateMap(template);
			habit.put("count", String.valueOf(running));
			list.add(habit);
		}
		TreeSet<Integer> groups = new TreeSet<>();
		for (Checkin checkin : store.checkins) {
			if (checkin.kindergartenId == kindergartenId) {
				groups.add(checkin.classId);
			}
		}
		TreeSet<Integer> finished = new TreeSet<>();
		for (Record record : records) {
			Task task = taskById(String.valueOf(record.taskId));
			if (task.kindergartenId == kindergartenId && weekOf(record.day).equals(weekOf(today()))) {
				finished.add(task.classId);
			}
		}
		Map<String, Object> reply = ok();
		reply.put("list", list);
		reply.put("finished", finished.size());
		reply.put("total", groups.size());
		return reply;
	}

	/** This week's ranking of a kindergarten's groups for one habit: members who checked in of all members. */
	private Object rank(Request r) {
		int kindergartenId = r.intParam("kindergartenid", 0);
		Template template = template(r.param("templateid"));
		if (!store.kindergartens.containsKey(kindergartenId) || template == null) {
			return error(Api.ERR_PARAM, "习惯不存在");
		}
		List<Map<String, Object>> ranks = new ArrayList<>();
		for (Task task : tasks) {
			if (task.templateId != template.id || task.kindergartenId != kindergartenId) {
				continue;
			}
			TreeSet<Integer> joined = new TreeSet<>();
			for (Record record : recordsOf(task)) {
				if (weekOf(record.day).equals(weekOf(today()))) {
					joined.add(record.accountId);
				}
			}
			SchoolClass schoolClass = store.classes.get(task.classId);
			Map<String, Object> rank = new LinkedHashMap<>();
			rank.put("classname", schoolClass == null ? store.kindergartens.get(kindergartenId).name : schoolClass.name);
			rank.put("join_count", joined.size());
			rank.put("all_count", members(kindergartenId, task.classId).size());
			ranks.add(rank);
		}
		ranks.sort((a, b) -> (Integer) b.get("join_count") - (Integer) a.get("join_count"));
		Map<String, Object> info = new LinkedHashMap<>();
		info.put("name", template.name);
		info.put("color", template.color);
		info.put("banner", template.banner);
		info.put("desc_url", template.descUrl);
		Map<String, Object> reply = ok();
		reply.put("info", info);
		reply.put("ranks", ranks);
		return reply;
	}

	/** A kindergarten's weeks with check-ins, newest first: groups and members taking part, habits kept. */
	private Object stat(Request r) {
		int kindergartenId = r.intParam("kindergartenid", 0);
		Kindergarten kindergarten = store.kindergartens.get(kindergartenId);
		if (kindergarten == null) {
			return error(Api.ERR_PARAM, "幼儿园不存在");
		}
		List<Record> gardenRecords = new ArrayList<>();
		for (Record record : records) {
			if (taskById(String.valueOf(record.taskId)).kindergartenId == kindergartenId) {
				gardenRecords.add(record);
			}
		}
		List<Map<String, Object>> list = new ArrayList<>();
		for (LocalDate week : page(weeksOf(gardenRecords), r.intParam("page", 1))) {
			TreeSet<Integer> classes = new TreeSet<>();
			TreeSet<Integer> members = new TreeSet<>();
			TreeSet<Integer> templatesDone = new TreeSet<>();
			for (Record record : gardenRecords) {
				if (weekOf(record.day).equals(week)) {
					Task task = taskById(String.valueOf(record.taskId));
					classes.add(task.classId);
					members.add(record.accountId);
					templatesDone.add(task.templateId);
				}
			}
			Map<String, Object> garden = new LinkedHashMap<>();
			garden.put("kindergartenname", kindergarten.name);
			Map<String, Object> report = new LinkedHashMap<>();
			report.put("kindergarten", garden);
			report.put("class_count", String.valueOf(classes.size()));
			report.put("baby_count", String.valueOf(members.size()));
			report.put("month_week", week.getMonthValue() + "月第" + ((week.getDayOfMonth() - 1) / 7 + 1) + "周");
			report.put("start_end", week + " ~ " + week.plusDays(6));
			report.put("tasks", icons(templatesDone));
			list.add(report);
		}
		Map<String, Object> reply = ok();
		reply.put("list", list);
		return reply;
	}

	// ---- helpers

	private Checkin checkin(Request r) {
		return store.checkin(r.intParam("checkinid", 0));
	}

	private Template template(String id) {
		for (Template template : templates) {
			if (String.valueOf(template.id).equals(id)) {
				return template;
			}
		}
		return null;
	}

	private synchronized Task task(int templateId, int kindergartenId, int classId) {
		for (Task task : tasks) {
			if (task.templateId == templateId && task.kindergartenId == kindergartenId && task.classId == classId) {
				return task;
			}
		}
		return null;
	}

	private synchronized Task taskById(String id) {
		for (Task task : tasks) {
			if (String.valueOf(task.id).equals(id)) {
				return task;
			}
		}
		return null;
	}

	private synchronized List<Record> recordsOf(Task task) {
		List<Record> list = new ArrayList<>();
		for (Record record : records) {
			if (record.taskId == task.id) {
				list.add(record);
			}
		}
		return list;
	}

	private List<Checkin> members(int kindergartenId, int classId) {
		List<Checkin> list = new ArrayList<>();
		synchronized (store) {
			for (Checkin checkin : store.checkins) {
				if (checkin.kindergartenId == kindergartenId && checkin.classId == classId) {
					list.add(checkin);
				}
			}
		}
		return list;
	}

	private Map<String, Object> person(int accountId) {
		Account account = store.accountById(accountId);
		Map<String, Object> person = new LinkedHashMap<>();
		person.put("name", account == null ? "" : account.nick);
		person.put("photo", account == null ? "" : account.photo);
		return person;
	}

	private Map<String, Object> templateMap(Template template) {
		Map<String, Object> habit = new LinkedHashMap<>();
		habit.put("templateid", String.valueOf(template.id));
		habit.put("name", template.name);
		habit.put("color", template.color);
		habit.put("icon", template.icon);
		habit.put("banner", template.banner);
		habit.put("desc_url", template.descUrl);
		return habit;
	}

	/** The catalogue as the discovery page's habit entries: name, icon, text and the habit's page. */
	List<Map<String, Object>> discoveryHabits() {
		List<Map<String, Object>> list = new ArrayList<>();
		for (Template template : templates) {
			Map<String, Object> habit = new LinkedHashMap<>();
			habit.put("name", template.name);
			habit.put("icon", template.icon);
			habit.put("des", template.publishText);
			habit.put("url", System.getProperty("SERVER_API3", "/") + "habit/page/" + template.id);
			list.add(habit);
		}
		return list;
	}

	/** A habit's page (habit/page/templateid): its name and text. */
	private Object habitPage(Request r) {
		Template template = template(r.tail);
		return template == null ? error(Api.ERR_PARAM, "习惯不存在") : StubServer.Binary.page(template.name, "<p>" + StubServer.Binary.text(template.publishText) + "</p>");
	}

	private List<Map<String, Object>> icons(TreeSet<Integer> templateIds) {
		List<Map<String, Object>> icons = new ArrayList<>();
		for (int id : templateIds) {
			Map<String, Object> icon = new LinkedHashMap<>();
			icon.put("icon", template(String.valueOf(id)).icon);
			icons.add(icon);
		}
		return icons;
	}

	private static LocalDate today() {
		return Instant.now().atZone(ZoneId.systemDefault()).toLocalDate();
	}

	private static LocalDate weekOf(LocalDate day) {
		return day.with(TemporalAdjusters.previousOrSame(DayOfWeek.MONDAY));
	}

	/** The weeks (their Mondays) that have records, newest first. */
	private static List<LocalDate> weeksOf(List<Record> list) {
		TreeSet<LocalDate> weeks = new TreeSet<>();
		for (Record record : list) {
			weeks.add(weekOf(record.day));
		}
		return new ArrayList<>(weeks.descendingSet());
	}

	private static <T> List<T> page(List<T> list, int page) {
		int from = Math.max(0, (page - 1) * PAGE_SIZE);
		return from >= list.size() ? new ArrayList<T>() : list.subList(from, Math.min(list.size(), from + PAGE_SIZE));
	}


}
