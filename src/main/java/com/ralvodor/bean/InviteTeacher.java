package com.ralvodor.bean;

public class InviteTeacher {
	public String phone;
	public String name;
	public String classIds;
	public String roleIds;
	public String roles;
	public String classes;

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getPhone() {
		return phone;
	}

	public String getName() {
		return name;
	}

	public String getClassIds() {
		return classIds;
	}

	public String getRoleIds() {
		return roleIds;
	}

	public void setRoles(String roles) {
		this.roles = roles;
	}

	public void setRoleIds(String roleIds) {
		this.roleIds = roleIds;
	}

	public void setClasses(String classes) {
		this.classes = classes;
	}

	public void setClassIds(String classIds) {
		this.classIds = classIds;
	}

	public String getRoles() {
		return roles;
	}
}
