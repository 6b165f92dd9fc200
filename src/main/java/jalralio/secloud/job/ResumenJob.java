/*
 * Quartz job whose every firing calls the static PCloud.guardarResumen, without reading anything
 * from the execution context.
 */
package jalralio.secloud.job;

import org.quartz.Job;
import org.quartz.JobExecutionContext;
import org.quartz.JobExecutionException;

import jalralio.secloud.PCloud;

public class ResumenJob implements Job {
    @Override
    public void execute(JobExecutionContext jec) throws JobExecutionException {
        PCloud.guardarResumen();
    }
}
