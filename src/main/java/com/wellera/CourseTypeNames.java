/*
 * Maps numeric course-type codes to Chinese class-type labels.
 */
package com.wellera;

public class CourseTypeNames {
    /**
     * Codes 1, 2 and 4 to 9 each have a label; any other code, such as 0, 3 or 10, returns the
     * empty string.
     */
    public static String getCourseTypeName(int type) {
        String typeName = "";
        switch (type) {
            case 1:
                typeName = "标准班";
                break;
            case 6:
                typeName = "无忧班";
                break;
            case 2:
                typeName = "VIP班";
                break;
            case 7:
                typeName = "直播课程";
                break;
            case 5:
                typeName = "考前串讲班";
                break;
            case 9:
                typeName = "习题精讲班";
                break;
            case 8:
                typeName = "考点精讲班";
                break;
            case 4:
                typeName = "基础班";
                break;
        }
        return typeName;
    }
}
