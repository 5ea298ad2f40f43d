package com.ralvodor.skinchange;

/** Which app asks for skins: the teacher app or the parent app. */
public enum Platform {
	TEACHER,
	PARENT
}
