/*
 * Checks three rules that decide whether a repeated internal report is sent, given the current
 * time and the record saved after earlier sends. The helper calls tryExecute with the time, the
 * record and four callbacks, and notes which of them fired. Tests pass each saved record into the
 * next call to play out repeats over time.
 */
package com.pridalio.android.gamebase.logger

import com.pridalio.android.gamebase.internalreport.rule.ReportedInfoContainer
import com.pridalio.android.gamebase.reportrule.EqualZoneRule
import com.pridalio.android.gamebase.reportrule.ExponentialRule
import com.pridalio.android.gamebase.reportrule.MaxStepRule
import com.pridalio.android.gamebase.reportrule.ReportRule
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test

/** Whether each throttling rule lets a report through, and the record it keeps. */
class ReportRuleTest {
    /**
     * saved stays null when the save callback never fires.
     */
    private class Outcome(var ran: Boolean = false, var ignored: Boolean = false, var reset: Boolean = false,
                          var saved: ReportedInfoContainer? = null)

    /**
     * The callbacks are passed by position: save, reset, run, then ignore.
     */
    private fun ReportRule.at(time: Long, record: ReportedInfoContainer?): Outcome {
        val outcome = Outcome()
        tryExecute(time, record, { outcome.saved = it }, { outcome.reset = true }, { outcome.ran = true },
            { outcome.ignored = true })
        return outcome
    }

    /**
     * Milliseconds, so day is 86,400,000.
     */
    private val hour = 3_600_000L
    private val day = 24 * hour

    @Test
    fun exponentialRuleSendsTheFirstThenWaitsTwiceAsLongEachTimeTheIssueRecurs() {
        val rule = ExponentialRule()
        val first = rule.at(0, null)
        assertTrue(first.ran)
        assertEquals(ReportedInfoContainer(0, 0), first.saved)

        // An hour later nothing is sent, but the saved record marks that the issue occurred.
        val repeat = rule.at(hour, first.saved)
        assertFalse(repeat.ran)
        assertTrue(repeat.saved!!.issueOccurred)

        // A day after the first send the report goes out again, and intervalStep rises from 0 to
        // 1.
        val nextDay = rule.at(day, repeat.saved)
        assertTrue(nextDay.ran)
        assertEquals(ReportedInfoContainer(day, intervalStep = 1), nextDay.saved)
        // Only one day after the step 1 send, which is too soon to send.
        assertFalse(rule.at(2 * day, nextDay.saved).ran)

        // After ten quiet days the report is sent and the step drops back to 0.
        val quiet = rule.at(10 * day, ReportedInfoContainer(0, intervalStep = 1))
        assertTrue(quiet.ran)
        assertEquals(0, quiet.saved!!.intervalStep)

        // Built with false, the rule still sends nothing, yet it saves step 1.
        val silentStep = ExponentialRule(false).at(day, repeat.saved)
        assertFalse(silentStep.ran)
        assertEquals(1, silentStep.saved!!.intervalStep)
    }

    @Test
    fun equalZoneRuleSendsAtMostHourlyOnTheFirstDayThenHandsOnToTheExponentialRule() {
        val rule = EqualZoneRule()
        // At 40 minutes the report is ignored and no record is saved.
        val soon = rule.at(40 * 60_000L, ReportedInfoContainer(0, 0))
        assertTrue(soon.ignored)
        assertFalse(soon.ran)
        assertNull(soon.saved)

        val later = rule.at(2 * hour, ReportedInfoContainer(0, 0))
        assertTrue(later.ran)
        assertEquals(ReportedInfoContainer(0, 2 * hour, 0, true), later.saved)

        // At a full day the rule hands over to the exponential behaviour, which gives step 1.
        val nextDay = rule.at(day, ReportedInfoContainer(0, 20 * hour, 0, true))
        assertTrue(nextDay.ran)
        assertEquals(1, nextDay.saved!!.intervalStep)
    }

    @Test
    fun maxStepRuleSendsOnlyEveryFifthTime() {
        val rule = MaxStepRule()
        var record: ReportedInfoContainer? = null
        // Times 0 to 3 are never sent, and each one counts the step up to 4.
        repeat(4) { time ->
            val outcome = rule.at(time.toLong(), record)
            assertFalse(outcome.ran)
            record = outcome.saved
        }
        assertEquals(4, record!!.intervalStep)
        // The fifth call both sends and fires the reset callback.
        val fifth = rule.at(4, record)
        assertTrue(fifth.ran)
        assertTrue(fifth.reset)
    }
}
