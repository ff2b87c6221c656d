package MITI.server.services.search.impl.database;

import MITI.messages.MIRDbUtil.SVRUTL;
import MITI.server.services.common.ServiceException;
import MITI.util.database.CommonDataSource;
import MITI.util.database.DBErrorCodes;
import MITI.util.database.MIRDataSource;

import java.sql.SQLException;

/**
 * This class represents the MIR access interface for the search services feature.
 * SQL errors are reported as service exceptions.
 */
public class SearchDataSource extends CommonDataSource<ServiceException>
{
	/**
	 * Class constructor
	 * @param ds MIR data source instance
	 */
	public SearchDataSource(MIRDataSource ds)
	{
		super(ds, ServiceException.class);
	}	// SearchDataSource

    @Override
    protected void handle(SQLException e) throws ServiceException
    {
        // Fatal database errors get their own message, and any other SQL error is wrapped in the
        // generic SQL error message that carries the driver text. Both keep the SQLException as
        // cause.
        if (ds.getErrorCode(e).isFatalError())
        	throw new ServiceException(DBErrorCodes.getFatalErrorMsg(e), e);
        throw new ServiceException(SVRUTL.ERR_SQL_EXCEPTION.getMessage(new Object[]{e.getMessage()}), e);
    }

}
