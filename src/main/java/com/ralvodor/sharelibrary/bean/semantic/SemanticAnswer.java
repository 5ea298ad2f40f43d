package com.ralvodor.sharelibrary.bean.semantic;

public class SemanticAnswer {
}
