/*
 * Holds one project's fields, including image, video and link strings.
 */
package com.jalderix.MakeEasy.model

class Project(val id: String, val name: String, val details: String, val image: String, val background: String, val link: String, val video: String)
