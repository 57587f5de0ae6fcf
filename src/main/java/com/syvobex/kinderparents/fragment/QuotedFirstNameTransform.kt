/*
 * Wraps a student's first name in single quotes, and a missing name renders as 'null'.
 */
package com.syvobex.kinderparents.fragment

import com.syvobex.kinderparents.model.home.StudentsItem

object QuotedFirstNameTransform : Function1<StudentsItem, CharSequence> {
    override fun invoke(it: StudentsItem): CharSequence {
        return "'${it.studentDetail?.firstName}'"
    }
}
