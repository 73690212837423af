/*
 * Round-trips every kind of flow data through the repository bean of the example application and
 * checks what comes back. Templates, instances, node instances and histories are saved with sync
 * calls and read with queries, which fill in linked objects such as edge nodes, node instances and
 * handler beans. Resync cases check what a second save replaces and what it keeps. All tests share
 * one context and its storage, so each uses its own ids (t1, i1, ni3 and so on) to keep their rows
 * apart.
 */
package com.ly.flow.repository.mybatis;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.ly.flow.core.engine.SimpleFlowRepository;
import com.ly.flow.core.handler.interfaces.SimpleFlowCandidateSelector;
import com.ly.flow.core.handler.interfaces.SimpleFlowHandler;
import com.ly.flow.core.handler.interfaces.SimpleFlowSelector;
import com.ly.flow.core.model.base.SimpleFlowEdge;
import com.ly.flow.core.model.base.SimpleFlowHistory;
import com.ly.flow.core.model.base.SimpleFlowInstance;
import com.ly.flow.core.model.base.SimpleFlowNode;
import com.ly.flow.core.model.base.SimpleFlowNodeInstance;
import com.ly.flow.core.model.base.SimpleFlowTemplate;
import com.ly.flow.example.FlowExampleApplication;
import com.ly.flow.repository.data.vo.FlowTemplateVo;
import com.ly.flow.repository.mybatis.service.mapperservice.FlowTemplateMapperService;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Consumer;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.context.annotation.Import;

/**
 * The three nested classes are imported as beans so node class names can be resolved to them.
 */
@SpringBootTest(classes = FlowExampleApplication.class)
@Import({FlowRepositoryServiceTest.Handler.class, FlowRepositoryServiceTest.Selector.class, FlowRepositoryServiceTest.CandidateSelector.class})
class FlowRepositoryServiceTest {
    static class Handler implements SimpleFlowHandler {
    }

    static class Selector implements SimpleFlowSelector {
    }

    static class CandidateSelector implements SimpleFlowCandidateSelector {
    }

    @Autowired
    private SimpleFlowRepository repository;

    // The same Handler bean the repository should put into a node's handler list.
    @Autowired
    private Handler handler;

    // Used directly to call its batch inject methods on bare template VOs.
    @Autowired
    private FlowTemplateMapperService templateMapperService;

    private static SimpleFlowNode node(String id, String... handlers) {
        SimpleFlowNode node = new SimpleFlowNode();
        node.setId(id);
        node.setName("node " + id);
        node.setFlowHandlers(List.of(handlers));
        return node;
    }

    private static SimpleFlowEdge edge(String id, String startId, String nextId) {
        SimpleFlowEdge edge = new SimpleFlowEdge();
        edge.setId(id);
        edge.setStartId(startId);
        edge.setNextId(nextId);
        edge.setType("pass");
        return edge;
    }

    // Saves two template nodes before the template itself, then one edge from the first to the
    // second; for id t1 that is nodes t1a and t1b and edge t1e. Node a names the Handler bean plus
    // a class with no bean, and the selector and candidate selector beans. The template is
    // returned so a test can change and resave it.
    private SimpleFlowTemplate storeTemplate(String id, Map<String, Object> context) {
        SimpleFlowNode a = node(id + "a", Handler.class.getName(), "com.ly.flow.NoSuchHandler");
        a.setFlowSelector(Selector.class.getName());
        a.setFlowCandidateSelector(CandidateSelector.class.getName());
        repository.syncFlowTemplateNode(a);
        repository.syncFlowTemplateNode(node(id + "b"));
        SimpleFlowTemplate template = new SimpleFlowTemplate();
        template.setId(id);
        template.setContext(context);
        template.setEdges(List.of(edge(id + "e", id + "a", id + "b")));
        repository.syncFlowTemplate(template);
        return template;
    }

    @Test
    void templateIsStoredAndReadBack() {
        storeTemplate("t1", Map.of("days", 3, "title", "leave"));

        SimpleFlowTemplate read = repository.queryFlowTemplate("t1");
        assertEquals(Map.of("days", 3, "title", "leave"), read.getContext());
        SimpleFlowEdge edge = read.getEdges().get(0);
        assertEquals(List.of("t1e"), read.getEdges().stream().map(SimpleFlowEdge::getId).toList());
        // Edge start and next come back as full nodes, not just ids.
        assertEquals("node t1a", edge.getStart().getName());
        assertEquals("node t1b", edge.getNext().getName());
        SimpleFlowNode a = read.getNodes().get("t1a");
        // Both names are kept in order, including the one with no bean.
        assertEquals(List.of(Handler.class.getName(), "com.ly.flow.NoSuchHandler"), a.getFlowHandlers());
        // Only the name that matches a bean yields an entry, so this list has one element.
        assertEquals(List.of(handler), a.getSimpleFlowHandlers());
        assertInstanceOf(Selector.class, a.getSimpleFlowSelector());
        assertInstanceOf(CandidateSelector.class, a.getSimpleFlowCandidateSelector());
        assertEquals("node t1b", read.getNodes().get("t1b").getName());

        // Querying the node alone returns the same names, though the node row stores them as one
        // string.
        assertEquals(List.of(Handler.class.getName(), "com.ly.flow.NoSuchHandler"), repository.queryFlowTemplateNode("t1a").getFlowHandlers());
        SimpleFlowEdge stored = repository.queryFlowTemplateEdge("t1e");
        assertEquals(List.of("t1a", "t1b", "pass"), List.of(stored.getStartId(), stored.getNextId(), stored.getType()));

        storeTemplate("t5", Map.of());
        // Bare VOs with only an id, since the inject methods fill them in place.
        FlowTemplateVo t1 = new FlowTemplateVo();
        t1.setId("t1");
        FlowTemplateVo t5 = new FlowTemplateVo();
        t5.setId("t5");
        // Edges are injected before nodes, the order the test uses; both calls take t1 and t5 in
        // one batch.
        templateMapperService.injectEdges(List.of(t1, t5));
        templateMapperService.injectNodes(List.of(t1, t5));
        // Though t1's nodes are in the same batch, t5 gets only its own two nodes.
        assertEquals(Set.of("t5a", "t5b"), t5.getNodes().keySet());
    }

    @Test
    void templateSyncReplacesContextKeys() {
        // The first save holds two context keys; the resave below has only days.
        SimpleFlowTemplate template = storeTemplate("t2", Map.of("days", 3, "title", "leave"));
        template.setContext(Map.of("days", 5));
        repository.syncFlowTemplate(template);

        SimpleFlowTemplate read = repository.queryFlowTemplate("t2");
        // title is gone, so a resave replaces the whole context rather than merging keys.
        assertEquals(Map.of("days", 5), read.getContext());
        // Resaving the same edge id leaves one edge, not two.
        assertEquals(1, read.getEdges().size());
    }

    // more sets any further fields; callers pass ni -> { } when there are none.
    private static SimpleFlowNodeInstance nodeInstance(String id, String nodeId, List<String> approvers, Consumer<SimpleFlowNodeInstance> more) {
        SimpleFlowNodeInstance nodeInstance = new SimpleFlowNodeInstance();
        nodeInstance.setId(id);
        nodeInstance.setNodeId(nodeId);
        nodeInstance.setApprovers(approvers);
        more.accept(nodeInstance);
        return nodeInstance;
    }

    @Test
    void instanceIsStoredAndReadBackAndResynced() {
        // Template t3 is stored first so the instance's templateId points at a template with nodes
        // and edges.
        storeTemplate("t3", Map.of());
        SimpleFlowInstance instance = new SimpleFlowInstance();
        instance.setId("i1");
        instance.setTemplateId("t3");
        instance.setContext(Map.of("applicant", "u1", "days", 2));
        // Instance nodes are separate from the template's and are stored with the instance.
        instance.setNodes(Map.of("n1", node("n1", Handler.class.getName()), "n2", node("n2")));
        instance.setEdges(List.of(edge("ie1", "n1", "n2")));
        instance.setNodeInstances(Map.of(
                "ni1", nodeInstance("ni1", "n1", List.of("u1"), ni -> { }),
                "ni2", nodeInstance("ni2", "n2", List.of("u2", "u3"), ni -> ni.setPrevNodeInstanceIds(List.of("ni1")))));
        instance.setCurrentNodeInstanceIds(List.of("ni2"));
        SimpleFlowHistory history = new SimpleFlowHistory();
        history.setId("ih1");
        // No instanceId is set on the history; it is still read back through the instance below.
        history.setNodeInstanceId("ni1");
        instance.setHistories(List.of(history));
        repository.syncFlowInstance(instance);

        SimpleFlowInstance read = repository.queryFlowInstance("i1");
        assertEquals(Set.of("t3a", "t3b"), read.getTemplate().getNodes().keySet());
        assertEquals("t3a", read.getTemplate().getEdges().get(0).getStart().getId());
        assertEquals(Map.of("applicant", "u1", "days", 2), read.getContext());
        assertEquals(List.of(handler), read.getNodes().get("n1").getSimpleFlowHandlers());
        SimpleFlowEdge edge = read.getEdges().get(0);
        assertEquals(List.of("node n1", "node n2"), List.of(edge.getStart().getName(), edge.getNext().getName()));
        SimpleFlowNodeInstance ni2 = read.getNodeInstances().get("ni2");
        assertEquals("node n2", ni2.getNode().getName());
        // Set.copyOf because the order of several approvers is not fixed; a single approver is
        // compared as a list.
        assertEquals(Set.of("u2", "u3"), Set.copyOf(ni2.getApprovers()));
        assertEquals(List.of("ni1"), ni2.getPrevNodeInstanceIds());
        assertEquals(List.of("u1"), read.getNodeInstances().get("ni1").getApprovers());
        assertEquals(List.of("ni2"), read.getCurrentNodeInstanceIds());
        // The history comes back with its node instance object filled in from nodeInstanceId.
        assertEquals("ni1", read.getHistories().get(0).getNodeInstance().getId());

        // Instance nodes and edges are saved by syncFlowInstance and can then be queried one by
        // one.
        assertEquals(List.of(Handler.class.getName()), repository.queryFlowInstanceNode("n1").getFlowHandlers());
        assertEquals("n2", repository.queryFlowInstanceEdge("ie1").getNextId());

        // Resave with ni1 dropped from the map and the current list changed to ni1.
        instance.setCurrentNodeInstanceIds(List.of("ni1"));
        instance.setNodeInstances(Map.of("ni2", instance.getNodeInstances().get("ni2")));
        repository.syncFlowInstance(instance);
        read = repository.queryFlowInstance("i1");
        // The current list is replaced, and only ni2 remains among the node instances.
        assertEquals(List.of("ni1"), read.getCurrentNodeInstanceIds());
        assertEquals(Set.of("ni2"), read.getNodeInstances().keySet());
        // ni2 still has two approvers, so resaving did not duplicate them; nodes, edges and
        // context stay as first saved.
        assertEquals(2, read.getNodeInstances().get("ni2").getApprovers().size());
        assertEquals(2, read.getNodes().size());
        assertEquals(1, read.getEdges().size());
        assertEquals(Map.of("applicant", "u1", "days", 2), read.getContext());

        // A node instance with a null id under key new; after the resave it is the only node
        // instance, and since its stored key is unknown only its approvers are checked.
        instance.setNodeInstances(Map.of("new", nodeInstance(null, "n1", List.of("u4"), ni -> { })));
        repository.syncFlowInstance(instance);
        read = repository.queryFlowInstance("i1");
        assertEquals(List.of(List.of("u4")), read.getNodeInstances().values().stream().map(SimpleFlowNodeInstance::getApprovers).toList());
    }

    @Test
    void nodeInstanceIsStoredAndResyncReplacesItsData() {
        // Instance i2 with node n3 comes first so that ni3 can be read back with that node.
        SimpleFlowInstance instance = new SimpleFlowInstance();
        instance.setId("i2");
        instance.setNodes(Map.of("n3", node("n3")));
        repository.syncFlowInstance(instance);
        repository.syncFlowNodeInstance(nodeInstance("ni3", "n3", List.of("u1", "u2"), ni -> {
            ni.setOriginApprovers(List.of("u0"));
            ni.setPrevNodeInstanceIds(List.of("p1"));
            ni.setFormData(Map.of("amount", 100, "note", "ok"));
            ni.setLocalFormData(Map.of("u1", Map.of("agree", true)));
        }));

        SimpleFlowNodeInstance read = repository.queryFlowNodeInstance("ni3");
        assertEquals(Set.of("u1", "u2"), Set.copyOf(read.getApprovers()));
        assertEquals(List.of("u0"), read.getOriginApprovers());
        assertEquals(List.of("p1"), read.getPrevNodeInstanceIds());
        assertEquals(Map.of("amount", 100, "note", "ok"), read.getFormData());
        assertEquals(Map.of("u1", Map.of("agree", true)), read.getLocalFormData());
        assertEquals("node n3", read.getNode().getName());

        // A HashMap because Map.of rejects null values, and note must map to null.
        Map<String, Object> formData = new HashMap<>();
        formData.put("amount", 200);
        formData.put("note", null);
        // Resave with nodeId, originApprovers and prevNodeInstanceIds left null.
        repository.syncFlowNodeInstance(nodeInstance("ni3", null, List.of("u2", "u3"), ni -> {
            ni.setFormData(formData);
            ni.setLocalFormData(Map.of("u2", Map.of("agree", false)));
        }));

        read = repository.queryFlowNodeInstance("ni3");
        // Sorted because approver order is not fixed.
        assertEquals(List.of("u2", "u3"), read.getApprovers().stream().sorted().toList());
        // The null note is dropped, and amount takes the new value.
        assertEquals(Map.of("amount", 200), read.getFormData());
        // The u1 entry is gone: the resave replaces local form data as a whole.
        assertEquals(Map.of("u2", Map.of("agree", false)), read.getLocalFormData());
        // Fields left null on resave keep their stored values, including nodeId below.
        assertEquals(List.of("u0"), read.getOriginApprovers());
        assertEquals(List.of("p1"), read.getPrevNodeInstanceIds());
        assertEquals("n3", read.getNodeId());
    }

    @Test
    void historyIsReadBackWithNodeInstanceAndPreviousHistory() {
        // Node instance without a node id; only its approvers are checked later.
        repository.syncFlowNodeInstance(nodeInstance("ni4", null, List.of("u1"), ni -> { }));
        SimpleFlowHistory h1 = new SimpleFlowHistory();
        h1.setId("h1");
        h1.setNodeInstanceId("ni4");
        h1.setFormData(Map.of("comment", "fine"));
        // h1 is saved before h2, which names it as prevId.
        repository.syncFlowHistory(h1);
        SimpleFlowHistory h2 = new SimpleFlowHistory();
        h2.setId("h2");
        h2.setNodeInstanceId("ni4");
        h2.setPrevId("h1");
        h2.setFormData(Map.of("comment", "again"));
        repository.syncFlowHistory(h2);

        SimpleFlowHistory read = repository.queryFlowHistory("h2");
        assertEquals(Map.of("comment", "again"), read.getFormData());
        assertEquals(List.of("u1"), read.getNodeInstance().getApprovers());
        assertEquals(Map.of("comment", "fine"), read.getPrevHistory().getFormData());
        // h1 was saved without prevId, so the chain ends there.
        assertNull(read.getPrevHistory().getPrevHistory());
    }

    @Test
    void unknownIdsFailWithEachQuerysOwnMessage() {
        Map<String, Consumer<String>> queries = Map.of(
                "查询流程实例失败", repository::queryFlowInstance,
                "查询模板失败", repository::queryFlowTemplate,
                "查询流程历史失败", repository::queryFlowHistory,
                "查询流程节点实例失败", repository::queryFlowNodeInstance,
                "查询流程实例节点失败", repository::queryFlowInstanceNode,
                "查询模板节点失败", repository::queryFlowTemplateNode,
                "查询流程实例边失败", repository::queryFlowInstanceEdge,
                "查询模板边失败", repository::queryFlowTemplateEdge);
        // Map.of iteration order is unspecified, but each pair is checked on its own.
        queries.forEach((message, query) -> {
            RuntimeException e = assertThrows(RuntimeException.class, () -> query.accept("missing"));
            // The exact class must be RuntimeException, not a subclass.
            assertSame(RuntimeException.class, e.getClass());
            assertEquals(message, e.getMessage());
        });
    }
}
