/*
 * Quartz job that prints the trigger's fire time to standard output on each firing, then runs the
 * static PCloud.sincronizar.
 */
package jalralio.secloud.job;

import org.quartz.Job;
import org.quartz.JobExecutionContext;
import org.quartz.JobExecutionException;

import jalralio.secloud.PCloud;

public class SincronizarJob implements Job {

    @Override
    public void execute(JobExecutionContext jec) throws JobExecutionException {
       System.out.println("EXE: " + jec.getFireTime());
       PCloud.sincronizar();
    }
    
}
