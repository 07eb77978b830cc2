/*
 * IdFilter.isRegularCourse returns false for the course ids "5", "6", "11", "46" and "293", and
 * true for any other value, including null.
 */
package com.wellera;

import android.text.TextUtils;

public interface SubjectFilters {
	class IdFilter {
		public static boolean isRegularCourse(String course_id) {
			return !TextUtils.equals("5", course_id) &&
					!TextUtils.equals("6", course_id) &&
					!TextUtils.equals("293", course_id) &&
					!TextUtils.equals("46", course_id) &&
					!TextUtils.equals("11", course_id);
		}
	}
}
