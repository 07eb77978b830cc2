package com.wellera.activities;

/** The courses on sale ("VIP课程", "购买课程", "去选课"): the featured courses screen under the name its callers use. */
public class VIPCoursesActivity extends FeaturedCourseActivity {
}
