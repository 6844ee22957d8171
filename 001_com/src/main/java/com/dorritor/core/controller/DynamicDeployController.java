/*
 * Provides one method that returns a fixed string as the response body, ignoring the request and
 * response passed in.
 */
package com.dorritor.core.controller;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.springframework.web.bind.annotation.ResponseBody;

public class DynamicDeployController {
	@ResponseBody
	public String xx(HttpServletRequest request, HttpServletResponse response) {
		return "aaaaaaaa";
	}
	
}
