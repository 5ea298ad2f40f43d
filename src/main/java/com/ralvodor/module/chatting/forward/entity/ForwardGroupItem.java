package com.ralvodor.module.chatting.forward.entity;

/** A group of chats offered as targets when a message is forwarded. */
public class ForwardGroupItem {
}
