/*
 * Holds one question's fields; tags and count are plain strings.
 */
package com.jalderix.MakeEasy.model

class Query(val cid: String, val question: String, val details: String, val tags: String, val date: String, val creator: String, val count: String)
