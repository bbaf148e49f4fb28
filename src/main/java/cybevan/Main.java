/*
 * Loads one or more Turtle files into an in-memory RDF4J repository, reads a SPARQL query from a
 * file, runs it as a SELECT, CONSTRUCT or ASK query chosen by the type option, and writes the
 * result to a file. All four options are required and are parsed first. One connection serves both
 * loading and querying. Load and execution times in milliseconds are printed to standard output.
 */
package cybevan;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.nio.file.Files;

import org.apache.commons.cli.CommandLine;
import org.apache.commons.cli.CommandLineParser;
import org.apache.commons.cli.DefaultParser;
import org.apache.commons.cli.Option;
import org.apache.commons.cli.Options;
import org.apache.commons.cli.ParseException;
import org.eclipse.rdf4j.query.BooleanQuery;
import org.eclipse.rdf4j.query.GraphQuery;
import org.eclipse.rdf4j.query.QueryLanguage;
import org.eclipse.rdf4j.query.TupleQuery;
import org.eclipse.rdf4j.query.resultio.text.csv.SPARQLResultsCSVWriter;
import org.eclipse.rdf4j.repository.Repository;
import org.eclipse.rdf4j.repository.RepositoryConnection;
import org.eclipse.rdf4j.repository.sail.SailRepository;
import org.eclipse.rdf4j.rio.RDFFormat;
import org.eclipse.rdf4j.rio.RDFHandler;
import org.eclipse.rdf4j.rio.Rio;
import org.eclipse.rdf4j.sail.memory.MemoryStore;

public class Main {

    public static void main(String[] args) throws Exception {
        Options options = new Options();

        // The n3 option accepts any number of space-separated values, so several input files can
        // follow one flag.
        Option input = Option.builder("n3").argName( "n3" )
                                .hasArg()
                                .desc( "input N3 code" )
                                .numberOfArgs(Option.UNLIMITED_VALUES).valueSeparator(' ').required(true)
                                .build();
        options.addOption(input);

        Option query_option = Option.builder("query").argName("query")
                .hasArg(true)
                .desc("SPARQL query")
                .numberOfArgs(1).required(true)
                .build();
        options.addOption(query_option);

        Option query_type = Option.builder("type").argName("type")
                .hasArg(true)
                .desc("type of query")
                .numberOfArgs(1).required(true)
                .build();
        options.addOption(query_type);

        Option result = Option.builder("result").argName("result")
                .hasArg(true)
                .desc("Result file")
                .numberOfArgs(1).required(true)
                .build();
        options.addOption(result);


        CommandLineParser parser = new DefaultParser();

        CommandLine line = null;
        try {
            line = parser.parse( options, args );
        }
        catch( ParseException exp ) {
            // On a parse error the program exits with status 1, so line is never null below.
            System.err.println( "ERROR: " + exp.getMessage() );
            System.exit(1);
        }


        Repository db = new SailRepository(new MemoryStore());

        long load_start = System.currentTimeMillis();
        RepositoryConnection conn = db.getConnection();

        for (String path: line.getOptionValues("n3")) {
            InputStream in = new FileInputStream(path);
            // Every file is added through the same connection with no named context, so the query
            // sees the union of all inputs.
            conn.add(in, "", RDFFormat.TURTLE);
        }

        // The query file is read before load_end is taken, so the printed load time includes
        // reading it.
        String queryString = Files.readString(new File(line.getOptionValue("query")).toPath());

        long load_end = System.currentTimeMillis();
        System.out.println("load:" + (load_end - load_start));

        String resultPath = line.getOptionValue("result");
        // The result file is opened and truncated before the type is checked, so an unsupported
        // type still leaves an empty file.
        FileOutputStream out = new FileOutputStream(resultPath);

        String type = line.getOptionValue("type");
        long exec_start = System.currentTimeMillis();
        // Matching is case-insensitive; for example "SELECT" lowers to "select" and takes this
        // branch.
        if(type.toLowerCase().equals("select")){
            TupleQuery query = conn.prepareTupleQuery(queryString);
            // SELECT bindings are written as CSV.
            query.evaluate(new SPARQLResultsCSVWriter(out));
        }
        else if(type.toLowerCase().equals("construct")){
            GraphQuery graphQuery = conn.prepareGraphQuery(queryString);
            // CONSTRUCT triples are serialized as Turtle.
            RDFHandler turtleWriter = Rio.createWriter(RDFFormat.TURTLE, out);
            graphQuery.evaluate(turtleWriter);
        }
        else if(type.toLowerCase().equals("ask")) {
            BooleanQuery query = conn.prepareBooleanQuery(QueryLanguage.SPARQL, queryString);
            boolean result_bool = query.evaluate();
            // ASK writes the text "result: true" or "result: false" in the platform default
            // charset.
            out.write(("result: "+result_bool).getBytes());
            out.flush();
        }
        else{
            // Any other type ends the run here, skipping the exec timing and the close calls.
            throw new Exception("'"+type+"'not supported");
        }
        long exec_end = System.currentTimeMillis();
        System.out.println("exec:" + (exec_end - exec_start));

        out.close();
        conn.close();
        db.shutDown();

    }
}
