package v3.arch.permissions

/**
 * How a port asks: [PendingApplicator] (answer later, through a holder) or [ResultApplicator]
 * (answer at once).
 */
sealed class Applicator

/** Scheduler of a configured port that sets none: the system permission request. */
internal val SDefaultScheduler: Applicator = PendingApplicator(DefaultSchedulerRequest)
