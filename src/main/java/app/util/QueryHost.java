package app.util;

/**
 * The screen that an asynchronous query hands its result to. LessonDetailsFragment is one;
 * LessonQueryHandler fills its form.
 */
public interface QueryHost {
}
